/*
 * Converts dp to pixels for a context by handing off to DensityUtil2.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;

public class SizeUtil {

    public static float toPx(Context context, float dp) {
        return DensityUtil2.toPx(context, dp);
    }
}
