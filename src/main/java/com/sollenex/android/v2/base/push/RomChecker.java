/*
 * Reports whether the device manufacturer is HUAWEI, ignoring case.
 */
package com.sollenex.android.v2.base.push;

import com.sollenex.android.base.util.DeviceUtil;

public class RomChecker {

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(DeviceUtil.getManufacturer());
    }
}
