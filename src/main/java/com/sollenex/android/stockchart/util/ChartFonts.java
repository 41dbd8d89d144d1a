package com.sollenex.android.stockchart.util;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The chart typeface of FontUtil, for paints.
 */
public class ChartFonts {

    public static void setFont(Typeface typeface) {
        FontUtil.setTypeface(typeface);
    }

    public static void applyFont(Paint paint) {
        FontUtil.applyToPaint(paint);
    }
}
