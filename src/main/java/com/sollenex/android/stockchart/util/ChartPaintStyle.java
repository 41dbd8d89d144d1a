/*
 * Styles a paint's text by passing it to FontUtil.applyToPaint, with nothing added here.
 */
package com.sollenex.android.stockchart.util;

import android.graphics.Paint;

public class ChartPaintStyle {

    public static void applyTextStyle(Paint paint) {
        FontUtil.applyToPaint(paint);
    }
}
