/*
 * Sets the chart typeface by handing it straight to FontUtil. Nothing is stored in this class.
 */
package com.sollenex.android.stockchart.util;

import android.graphics.Typeface;

public class ChartFontHelper {

    public static void setTypeface(Typeface typeface) {
        FontUtil.setTypeface(typeface);
    }
}
