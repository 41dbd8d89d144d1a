// Stand-in for SmartRefreshLayout's DensityUtil (not served).
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

/** Stand-in for SmartRefreshLayout's DensityUtil (not served): dp to px. */
public class DensityUtil {

    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public int dip2px(float dp) {
        return dp2px(dp);
    }
}
