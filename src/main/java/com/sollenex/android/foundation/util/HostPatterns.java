package com.sollenex.android.foundation.util;

import java.util.regex.Pattern;

/**
 * Host patterns: a bare IPv4 address, as a host resolved by DnsManager is reached.
 */
public class HostPatterns {
  public static final Pattern pattern = Pattern.compile("^(?:\\d{1,3}\\.){3}\\d{1,3}$");
}
