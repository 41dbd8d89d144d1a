package com.sollenex.android.base.util;

import android.util.Log;

public class Logger2 {

    /**
     * Off by default and static, so every method except errorAlways logs nothing until some caller
     * sets it to true.
     */
    public static boolean enabled = false;

    /**
     * @param message The message you would like logged.
     */
    public static void debug(String tag, String message) {
        if (enabled && message != null) {
            Log.d(tag, message);
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        // The message is formatted before debug checks enabled, so the formatting cost is paid
        // even when logging is off.
        debug(tag, String.format(format, args));
    }

    /**
     * @param message The message you would like logged.
     */
    public static void debugWithThrowable(String tag, String message, Throwable tr) {
        if (enabled && message != null) {
            Log.d(tag, message, tr);
        }
    }

    /**
     * @param message The message you would like logged.
     */
    public static void verbose(String tag, String message) {
        if (enabled && message != null) {
            Log.v(tag, message);
        }
    }

    /**
     * @param message The message you would like logged.
     */
    public static void info(String tag, String message) {
        if (enabled && message != null) {
            Log.i(tag, message);
        }
    }

    /**
     * @param message The message you would like logged.
     */
    public static void warn(String tag, String message) {
        if (enabled && message != null) {
            Log.w(tag, message);
        }
    }

    /**
     * @param message The message you would like logged.
     */
    public static void warnWithThrowable(String tag, String message, Throwable tr) {
        if (enabled && message != null) {
            Log.w(tag, message, tr);
        }
    }

    /**
     * @param throwable The throwable exception for log.
     */
    public static void warnThrowable(String tag, Throwable throwable) {
        if (enabled && throwable != null) {
            Log.w(tag, throwable);
        }
    }

    /**
     * Always logs under the fixed tag snowball_log.
     */
    public static void error(String message) {
        if (enabled && message != null) {
            Log.e("snowball_log", message);
        }
    }

    /**
     * @param throwable The throwable exception for log.
     */
    public static void errorThrowable(String tag, Throwable throwable) {
        // Logs under snowball_log rather than tag, and only throwable.toString(), with no stack
        // trace.
        if (enabled && throwable != null) {
            Log.e("snowball_log", throwable.toString());
        }
    }

    /**
     *
     * error message should print always, summon out error as soon as possible.
     * @param message The message you would like logged.
     */
    public static void errorAlways(String tag, String message) {
        // Ignores enabled, so these messages are logged even when enabled is false.
        if (message != null) {
            Log.e(tag, message);
        }
    }

    /**
     *
     * @param message The message you would like logged.
     */
    public static void errorWithThrowable(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.e(tag, message, tr);
        }
    }
}
