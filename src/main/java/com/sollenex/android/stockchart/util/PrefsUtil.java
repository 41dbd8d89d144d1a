/*
 * Reads and writes ints and booleans in the app's default SharedPreferences, fetched again from
 * the Context on every call. Writes use apply, so the value is in memory at once and a read right
 * after sees it, while the disk write happens in the background.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the default SharedPreferences.
 */
public class PrefsUtil {

    /**
     * A missing key returns defValue. A key stored with another type makes getInt throw
     * ClassCastException.
     */
    public static int getInt(String key, int defValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

}
