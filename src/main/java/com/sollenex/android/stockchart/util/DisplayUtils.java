/*
 * Converts dp to pixels either as an int with the fraction cut off or as a float, both through
 * DensityUtil2. It also gives a view's screen position from ChartDensityUtil.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.view.View;

public class DisplayUtils {

    /**
     * At density 2.75, 1dp gives 2.75 pixels, which this returns as 2.
     */
    public static int dp2px(Context context, float dp) {
        return (int) DensityUtil2.dp2px(context, dp);
    }

    public static float dpToPx(Context context, float dp) {
        return DensityUtil2.dpToPx(context, dp);
    }

    /**
     * The view's x and y on the screen.
     */
    public static int[] getViewLocation(View view) {
        return ChartDensityUtil.getLocationOnScreen(view);
    }
}
