/*
 * TextView that lowers its text size until the text fits on one line within the view's width minus
 * horizontal padding. Both text changes and width changes call resizeText. It always starts from
 * the size the view had at construction and steps down 1 dp at a time, never below minTextSize.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.widget.DINTextView;

/**
 * 自适应宽度的textview，若超出自动缩小字号
 */
public class SingleLineAutoResizeTextView extends DINTextView {

    // Minimum text size for this text view
    private int minTextSize;

    // Step Resize size in pixels
    private int resizeStep;

    // Maximum text size for this text view
    private int maxTextSize;

    // Paint for measurement;
    private Paint measurePaint;

    public SingleLineAutoResizeTextView(Context context) {
        super(context);
        init();

    }

    public SingleLineAutoResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {
        resizeStep = (int) DensityUtil.dpToPx(1);
        // Candidate sizes are measured with a separate Paint copied from the view's paint, so the
        // displayed text only changes at the final setTextSize.
        measurePaint = new Paint(getPaint());
        measurePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Get the default TextSize from view
        maxTextSize = (int) getTextSize();
    }

    /**
     * The minimum stays 0 until this is called, and a new value only applies on the next text or
     * width change.
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Before the first layout getWidth is 0 and resizeText does nothing. onSizeChanged resizes
        // once the width is known.
        resizeText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            resizeText(getText().toString(), w);
        }
    }

    private void resizeText(String text, int width) {
        if (width > 0) {
            int availableWidth = width - getPaddingLeft() - getPaddingRight();

            // Example: with max 40, step 3 and min 30, and text too wide at every size, the loop
            // tries 37, 34 and 31, then 28 is at or below 30 and is clamped to 30. If the text
            // fits at the maximum size, the maximum is applied.
            float trySize = maxTextSize;
            measurePaint.setTextSize(trySize);

            // Decrease the TextSize if needed
            while ((trySize > minTextSize) && (measurePaint.measureText(text) > availableWidth)) {
                trySize -= resizeStep;
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                } else {
                    measurePaint.setTextSize(trySize);
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }
}
