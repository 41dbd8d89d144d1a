/*
 * Logs errors to Android's log unless the message is null; also holds a debug flag.
 */
package com.sollenex.android.common.utils;

import android.util.Log;

public class LogUtils {
    public static boolean debugEnabled = false;

    public static void logError(String tag, String msg) {
        if (msg != null)
            Log.e(tag, msg);
    }
}
