package com.sollenex.android.base.util;

/**
 * The log upload settings that ApiSession holds; none are set in this build.
 */
public class BatchLogWriter {
}
