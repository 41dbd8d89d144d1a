/*
 * Static helpers. dp2px converts through the display metrics, getTextHeight measures a string's
 * glyph bounds and measureText gives its advance width. The other methods forward to these.
 */
package com.sollenex.chart.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Pixels from dp, and the size of a text in a paint.
 */
public class ChartUtils {

    public static float dp2px(Context context, float dp) {
        // For example, at density 3, 10 dp gives 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float getTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        // The bounds cover only the drawn glyphs, so "A" yields a cap height without descenders.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    public static float measureText(Paint paint, String text) {
        // This is the advance width, which can differ from the glyph bounds width.
        return paint.measureText(text);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return measureText(paint, text);
    }
}
