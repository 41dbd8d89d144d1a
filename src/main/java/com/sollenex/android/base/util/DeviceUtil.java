package com.sollenex.android.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.v2.base.device.DeviceIdHelper;

import java.util.Locale;

/**
 * What the device is: its id, maker and ROM, screen class and network.
 */
public class DeviceUtil {

    /**
     * Bitmaps taller than this are not drawn whole by the GPU.
     */
    private static final int MAX_IMAGE_HEIGHT = 4096;

    private static Context context() {
        return ThemeManager.getInstance().getContext();
    }

    public static String getDeviceId() {
        return DeviceIdHelper.getDeviceId(context());
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The maker in upper case, e.g. "XIAOMI" or "SMARTISAN".
     */
    public static String getRomName() {
        return TextUtils.isEmpty(Build.MANUFACTURER) ? "" : Build.MANUFACTURER.toUpperCase(Locale.US);
    }

    public static boolean isMiui() {
        return "XIAOMI".equals(getRomName());
    }

    public static boolean isFlyme() {
        return "MEIZU".equals(getRomName()) || Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
    }

    /**
     * Android 6 and later can draw dark status bar icons on a light bar.
     */
    public static boolean isSystemUiLightModeDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Devices whose status bar colour cannot be changed; none are known.
     */
    public static boolean isStatusBarFixedDevice() {
        return false;
    }

    public static boolean isStatusBarFixedModel() {
        return false;
    }

    public static int getMaxImageHeight() {
        return MAX_IMAGE_HEIGHT;
    }

    public static boolean isTablet() {
        return (context().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable(context());
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi() {
        return isWifi(context());
    }
}
