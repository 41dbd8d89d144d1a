/*
 * Hands a Paint to FontUtil.applyToPaint, the same call that ChartPaintStyle.applyTextStyle makes.
 */
package com.sollenex.android.stockchart.util;

import android.graphics.Paint;

public class ChartPaintUtils {

    public static void applyToPaint(Paint paint) {
        FontUtil.applyToPaint(paint);
    }
}
