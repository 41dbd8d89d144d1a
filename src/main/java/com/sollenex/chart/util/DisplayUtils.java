/*
 * Converts dp to pixels by forwarding to ChartUtils.dp2px; it holds nothing else.
 */
package com.sollenex.chart.util;

import android.content.Context;

public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        return ChartUtils.dp2px(context, dp);
    }
}
