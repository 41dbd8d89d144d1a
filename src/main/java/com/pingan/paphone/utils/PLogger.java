/*
 * Wraps android.util.Log behind one static switch that setDebugMode sets.
 */
package com.pingan.paphone.utils;

import android.util.Log;

/**
 * The facade's log: logcat in debug mode (any environment but production), nothing otherwise.
 */
public class PLogger {

    /**
     * Starts on, so logging happens until setDebugMode(false) is called.
     */
    private static boolean debugMode = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (debugMode) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debugMode) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (debugMode) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (debugMode) Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
