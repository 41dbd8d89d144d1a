/*
 * Holds one process-wide Typeface in a static field that getChartFont prefers and that applyToView
 * and applyToPaint apply only when it is set.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil {

    public static Typeface typeface;

    public static void setTypeface(Typeface ty) {
        typeface = ty;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    /**
     * The chart's typeface: the one set, else DIN Medium from the assets.
     */
    public static Typeface getChartFont(Context context) {
        if (typeface != null) {
            return typeface;
        }
        // The asset font is returned but not stored in typeface, so each call creates a new
        // Typeface and the applyTo methods still do nothing.
        return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
    }

    public static void applyToView(TextView textView) {
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

    }

    public static void applyToPaint(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

    }

}
