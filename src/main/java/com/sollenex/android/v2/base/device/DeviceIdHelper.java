/*
 * Produces a device identifier once and caches it in preferences under "new_device_id_v2", so
 * later calls return the stored value. The value is "1" plus the upper-cased manufacturer plus a
 * fingerprint, which outside the test environment is the md5 of device data. On API 26 and above
 * that data is the IMEI or, if it is empty, a random UUID; in the UUID case only the cached copy
 * keeps the id stable between calls.
 */
package com.sollenex.android.v2.base.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.HashUtils;

import java.util.UUID;

public class DeviceIdHelper {

    public static String getDeviceId(Context context) {
        String androidId = PreferenceHelper.getString("new_device_id_v2", "", context);
        // An empty stored string means no id has been built yet, so the "" default triggers a
        // build on first use.
        if (androidId.length() <= 0) {
            androidId = buildDeviceId(context);
            PreferenceHelper.putString("new_device_id_v2", androidId, context);
        }
        return androidId;
    }

    private static String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("1");
        sb.append(getManufacturer());
        sb.append(buildFingerprint(context));
        return sb.toString();
    }

    private static String buildFingerprint(Context context) {
        if (AppInfo.getInstance().isTestEnv()) {
            // In the test environment this constant is returned unhashed, so the id becomes "1",
            // the manufacturer and this text.
            return "test_device_id";
        }

        String buildInfo = "";
        // Each field adds one digit, its length modulo 10; for example a 7-character BOARD adds
        // "7", giving 13 digits in all.
        buildInfo += "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10;
        buildInfo += "" + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10;
        buildInfo += "" + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10;
        buildInfo += "" + Build.TYPE.length() % 10 + Build.USER.length() % 10; //13位
        String serialNo =  DeviceIdHelper.getMacAddress(context);
        String serialId = getImei(context);

        if (Build.VERSION.SDK_INT >= 26) {
            if (!TextUtils.isEmpty(serialId)) {
                buildInfo = serialId;
            } else {
                buildInfo = UUID.randomUUID().toString();
            }
        } else {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Below API 26 the digits are joined with the IMEI, ANDROID_ID and MAC address before
            // hashing.
            buildInfo = serialId + buildInfo + androidId +serialNo ;
        }
        return HashUtils.md5(buildInfo);
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER.toUpperCase();
    }

    private static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // no phone permission: keep the empty id
        }
        return imei;
    }

    /**
     * 获取MAC
     */
    private static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macAddress = wm.getConnectionInfo().getMacAddress();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return  macAddress;
    }
}
