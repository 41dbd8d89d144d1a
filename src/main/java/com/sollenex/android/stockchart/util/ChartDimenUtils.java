/*
 * Converts dp to pixels by passing straight to DensityUtil2, keeping the fractional float result.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;

public class ChartDimenUtils {

    public static float dpToPx(Context context, float dp) {
        return DensityUtil2.dpToPx(context, dp);
    }
}
