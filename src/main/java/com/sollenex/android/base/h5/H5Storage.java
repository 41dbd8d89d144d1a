/*
 * Saves and reads string values by key in the app-private "h5_storage_data" preferences file;
 * saveValue commits asynchronously through apply, and loadValue returns an empty string for a
 * missing key.
 */
package com.sollenex.android.base.h5;

import android.content.Context;
import android.content.SharedPreferences;

public class H5Storage {
    public static void saveValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("h5_storage_data", Context.MODE_PRIVATE).edit();
        editor.putString(key, value).apply();
    }

    public static String loadValue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("h5_storage_data", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}
