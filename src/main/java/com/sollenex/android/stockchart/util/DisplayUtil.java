/*
 * Two names for the same float dp-to-pixel conversion, both going through DensityUtil2.dpToPx with
 * no rounding.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;

public class DisplayUtil {

    public static float dpToPx(Context context, float dp) {
        return DensityUtil2.dpToPx(context, dp);
    }

    public static float toPixels(Context context, float dp) {
        return DensityUtil2.dpToPx(context, dp);
    }
}
