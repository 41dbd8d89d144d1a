/*
 * Converts dp to float pixels through DensityUtil2.dp2px, which scales by the display density.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;

public class ChartUtil {

    public static float dp2px(Context context, float dp) {
        return DensityUtil2.dp2px(context, dp);
    }
}
