package com.sollenex.android.base.util;

/**
 * Formats a time as DateUtil does.
 */
public class DateFormatUtils {

    public static String formatTimestamp(Long millis, String pattern) {
        return DateUtil.formatTimestamp(millis, pattern);
    }
}
