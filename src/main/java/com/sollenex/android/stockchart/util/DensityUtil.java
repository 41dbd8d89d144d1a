/*
 * Integer forms of DensityUtil2's dp-to-pixel conversions. Each of the four reaches
 * DensityUtil2.dp2px, so they all return the same value for the same input, and the int cast drops
 * any fraction. getViewLocation passes to ChartDensityUtil.getLocationOnScreen.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.view.View;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) DensityUtil2.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) DensityUtil2.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) DensityUtil2.dip2px(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return (int) DensityUtil2.dpToPx(context, dp);
    }

    public static int[] getViewLocation(View view) {
        return ChartDensityUtil.getLocationOnScreen(view);
    }
}
