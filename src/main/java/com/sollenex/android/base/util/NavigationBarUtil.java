/*
 * Sets the system navigation bar color for night mode on API 21 and later. In day mode, or on
 * older versions, the window is left unchanged.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;

public class NavigationBarUtil {

    public static void applyNavigationBarColor(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            if (ThemeManager.getInstance().isNightMode()) {
                //设置导航栏背景色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Translucent navigation must be cleared, and the system-bar background flag set,
                // for setNavigationBarColor to take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(ResourceUtils.getColor(R.color.blk_level8_night));
            }
        }
    }
}
