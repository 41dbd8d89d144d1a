package com.sollenex.android.trade.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceIds {
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From API 26 (O) the MEID is read, or the IMEI when there is no MEID; older versions fall back to getDeviceId.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? (telephonyManager.getMeid() != null ? telephonyManager.getMeid() : telephonyManager.getImei())
                : telephonyManager.getDeviceId();
    }
}
