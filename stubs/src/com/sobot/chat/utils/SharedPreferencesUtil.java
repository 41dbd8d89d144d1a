// Stand-in for the customer-service chat SDK's SharedPreferencesUtil (com.sobot.chat, not on Maven Central).
package com.sobot.chat.utils;

import android.content.Context;

/**
 * Stand-in for the customer-service chat SDK's SharedPreferencesUtil (com.sobot.chat, not on Maven
 * Central): flags kept in the app's shared preferences.
 */
public class SharedPreferencesUtil {

    private static final String FILE = "sobot_config";

    public static void saveBooleanData(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
