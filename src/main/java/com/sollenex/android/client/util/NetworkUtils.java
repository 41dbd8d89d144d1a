package com.sollenex.android.client.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Network helpers for the request queues.
 */
public class NetworkUtils {
  /**
   * The HTTP proxy host set for the system, or null when none is set.
   */
  public static String getProxyHost(Context context) {
    String host = System.getProperty("http.proxyHost");
    return TextUtils.isEmpty(host) ? null : host;
  }
}
