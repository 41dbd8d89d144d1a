// Stand-in for SmartRefreshLayout's DensityUtil under the shrunk name the code uses (not served).
package com.scwang.smartrefresh.layout.c;

import android.content.res.Resources;

/** Stand-in for SmartRefreshLayout's DensityUtil under the shrunk name the code uses (not served): dp to px. */
public class b {

    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int a(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public int b(float dp) {
        return a(dp);
    }
}
