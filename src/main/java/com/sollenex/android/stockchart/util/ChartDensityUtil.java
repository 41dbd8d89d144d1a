/*
 * Chart pixel helpers: dp converted to whole pixels through DensityUtil2, and a view's position on
 * the screen.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.view.View;

public class ChartDensityUtil {

    /**
     * The cast drops the fraction. At density 1.5, 3dp is 4.5 pixels and comes back as 4.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) DensityUtil2.dpToPx(context, dp);
    }

    /**
     * The view's x and y on the screen.
     */
    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}
