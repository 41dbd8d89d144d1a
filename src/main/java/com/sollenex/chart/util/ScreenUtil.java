/*
 * Forwards dp2px and getTextHeight, under the same names, to ChartUtils for callers that use this
 * class.
 */
package com.sollenex.chart.util;

import android.content.Context;
import android.graphics.Paint;

public class ScreenUtil {

    public static float dp2px(Context context, float dp) {
        return ChartUtils.dp2px(context, dp);
    }

    public static float getTextHeight(Paint paint, String text) {
        return ChartUtils.getTextHeight(paint, text);
    }
}
