package com.sollenex.android.base.util;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Flyme (Meizu) ROMs take dark status bar icons through their own window flag.
 */
public class FlymeUtil {

    /**
     * @return false when the ROM has no such flag
     */
    public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams params = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int flags = meizuFlags.getInt(params);
            meizuFlags.setInt(params, dark ? flags | bit : flags & ~bit);
            window.setAttributes(params);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
