/*
 * Reads and writes private SharedPreferences files, picking the typed getter or putter by the
 * runtime class of the value. The named helpers fix the file, key and default for the config and
 * video entries.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences. getValue and setValue keep the type of the value: String, Integer,
 * Long, Boolean or Float. The video state (destroyed cleanly, session id, flow number) lets the
 * next start report a call that ended without its screen closing.
 */
public class SharedPrefUtils {

    private static final String VIDEO = "video";

    /**
     * The default's class selects the getter, so it must match how the key was stored, or
     * SharedPreferences throws ClassCastException. A null or String default reads a string.
     */
    public static Object getValue(Context context, String file, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        return sp.getString(key, (String) defValue);
    }

    /**
     * A null value goes to putString(null), which removes the key. Any other class, e.g. a Double
     * 1.5, is stored as the string "1.5" and must be read back with a String default.
     */
    public static void setValue(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getSourceKey(Context context) {
        return (String) getValue(context, "config", "sourceKey", "");
    }

    public static boolean isVideoDestroy(Context context) {
        // Defaults to true, so a device with no recorded call reads as cleanly closed.
        return (Boolean) getValue(context, VIDEO, "destroy", true);
    }

    public static void putVideoDestroy(Context context, boolean destroy) {
        setValue(context, VIDEO, "destroy", destroy);
    }

    public static String getVideoSessionId(Context context) {
        return (String) getValue(context, VIDEO, "sessionId", "");
    }

    public static void putVideoSessionId(Context context, String sessionId) {
        setValue(context, VIDEO, "sessionId", sessionId);
    }

    public static String getVideoFlowSn(Context context) {
        return (String) getValue(context, VIDEO, "flowSn", "");
    }

    public static void putVideoFlowSn(Context context, String flowSn) {
        setValue(context, VIDEO, "flowSn", flowSn);
    }
}
