/*
 * Shrinks its text to fit. Every change to the text, the view size or a limit sets needsResize,
 * and the next onLayout tries decreasing sizes until the text fits the content box. A text change
 * first puts the size back to maxTextSize, so text can grow again after a shorter string arrives.
 * Single-line views are checked by width alone; others are checked by the height and line count of
 * a StaticLayout.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to the minimum size, until it fits its box. The size set
 * through setTextSize is the largest it uses. Sizes given to setMinTextSize and setMaxTextSize
 * are in pixels.
 */
public class AutoResizeTextView extends TextView {
    /**
     * In pixels; taken from the size at construction and from each public setTextSize call, but
     * not from the sizes resizeText sets through super.
     */
    private float maxTextSize;
    /**
     * In pixels; no resize goes below it, even when the text still does not fit at this size.
     */
    private float minTextSize = 20;
    private boolean needsResize = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        needsResize = true;
        // Until the constructor body sets maxTextSize it is still 0, and the guard in
        // resetTextSize leaves the size alone.
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real size change forces a resize here; onLayout also resizes whenever its changed
        // flag is true.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    public void setTextSize(float size) {
        // super converts the unit, so getTextSize returns pixels; for example, 16sp at a scaled
        // density of 2 gives a maxTextSize of 32.
        super.setTextSize(size);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        needsResize = true;
        requestLayout();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        needsResize = true;
        requestLayout();
    }

    /**
     * Goes back to the largest size; the next layout shrinks again as needed.
     */
    public void resetTextSize() {
        // Guarded so that a zero maxTextSize never sets a zero text size.
        if (maxTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The box is the view's bounds minus the compound paddings, the area left for text beside
        // any drawables.
        if (changed || needsResize) {
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void resizeText() {
        resizeText(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
    }

    public void autoResize() {
        resetTextSize();
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Empty text, an unmeasured view or no maximum leaves needsResize set, so a later layout
        // tries again.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        // A copy of the paint is sized during the trials so the view's own paint is not changed.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // With max 40 and min 20, the sizes 40, 39, 38 and so on are tried until one fits; 20 is
        // used even if it still does not fit. A fractional start such as 20.5 steps down to 20
        // through Math.max.
        while (size > minTextSize && !fits(text, paint, size, width, height)) {
            size = Math.max(size - 1, minTextSize);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        needsResize = false;
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // With maxLines 1 the text is measured as one unbroken line against the width, and its
        // height is not checked.
        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // A non-positive maxLines counts as no line limit; otherwise both the height and the line
        // count must fit.
        return layout.getHeight() <= height && (getMaxLines() <= 0 || layout.getLineCount() <= getMaxLines());
    }
}
