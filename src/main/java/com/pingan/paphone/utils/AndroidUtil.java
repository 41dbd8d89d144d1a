/*
 * Static helpers that read connectivity, the app's version name, a key from a properties file in
 * the assets, and the Android ID, each through the given context.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Device and app facts for the reports.
 */
public class AndroidUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of an exception.
            return "";
        }
    }

    /**
     * A value from a properties file in the assets, or null.
     */
    public static String getSdkProperties(Context context, String key, String fileName) {
        Properties properties = new Properties();
        // A missing or unreadable file is only logged. The empty Properties then returns null for
        // every key.
        try {
            InputStream in = context.getAssets().open(fileName);
            properties.load(in);
            in.close();
        } catch (IOException e) {
            PLogger.w("AndroidUtil", "no " + fileName);
        }
        return properties.getProperty(key);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
