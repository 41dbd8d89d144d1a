/*
 * Shrinks a single-line, end-ellipsized TextView's font until its text fits the usable width. Each
 * text change and each width change measures the available size and calls fitTextSize. fitTextSize
 * steps a private Paint down from the maximum size by one density unit per try. It stops when the
 * text plus a small gap fits or the minimum is reached, then applies the size in pixels. Values
 * passed to the setters are used from the next refit on.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoAdjustSizeTextView extends TextView {

    /**
     * A separate Paint that measures trial sizes, so the displayed text changes only when
     * setTextSize is finally called.
     */
    private Paint textPaint;
    private float maxTextSize;
    private float minTextSize;

    private int maxLines = 2;

    private float density;

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        //text's paint.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.set(this.getPaint());

        maxTextSize = getTextSize();
        // The starting size is the view's text size in pixels, capped at 150 px.
        if (maxTextSize >= 150) {
            maxTextSize = 150;
        }
        minTextSize = 21;

        density = getContext().getResources().getDisplayMetrics().density;

        // The text must leave this many pixels free, 1.5 dp rounded down. For example, density 2
        // gives 3 px and density 3 gives 4 px.
        redundantGap = (int) (3 * density / 2);

        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    private int redundantGap;

    public void setRedundantGap(int gapValue) {
        this.redundantGap = gapValue;
    }

    /**
     * Resize the text size to fit the specified width
     *
     * @param text
     * @param textWidth           the width of text, in which TextView you want to limit.
     * @param textHeightForLines, the Height of text. In one line mode, you can set the value 0.
     */
    private void fitTextSize(String text, int textWidth, int textHeightForLines) {
        float targetSize = 0;
        if (textWidth > 0 || textHeightForLines > 0) {
            targetSize = maxTextSize;
        }

        // If the width is 0 but the height is known, the maximum size is applied unchanged. If
        // both are 0, as before layout, targetSize stays 0 and nothing is applied.
        if (textWidth > 0) {
            // Example: width 300 with 10 px padding on each side and zero drawable width leaves
            // 280 px. With a 3 px gap, the text must then measure at most 277 px.
            textWidth = textWidth - getPaddingLeft() - getPaddingRight() - getDrawableWidth();

            textPaint.setTextSize(targetSize);
            // With max 40 px, min 21 px and density 2, the trials are 40, 38, 36 and so on.
            // Reaching 21 or below ends at exactly 21 even if the text still overflows, and the
            // ellipsis then cuts it.
            while (targetSize > minTextSize && textPaint.measureText(text) > textWidth - redundantGap) {
                targetSize -= density;
                if (targetSize <= minTextSize) {
                    targetSize = minTextSize;
                    break;
                }
                textPaint.setTextSize(targetSize);
            }
        }

        if (targetSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);
            requestLayout();
        }
    }

    /**
     * Returns the width of the last non-null compound drawable in left, top, right, bottom order.
     * The compound drawable padding is added even when no drawable is set.
     */
    private int getDrawableWidth() {
        Drawable[] drawables = getCompoundDrawables();
        int drawableWidth = 0;
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawableWidth = drawable.getBounds().right - drawable.getBounds().left;
            }
        }
        drawableWidth += getCompoundDrawablePadding();
        return drawableWidth;
    }

    private int getDrawableHeight() {
        Drawable[] drawables = getCompoundDrawables();
        int drawableHeight = 0;
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawableHeight = drawable.getBounds().bottom - drawable.getBounds().top;
            }
        }
        drawableHeight += getCompoundDrawablePadding();
        return drawableHeight;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);

        fitTextSize(text.toString(), getAvailableWidth(), getAvailableHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height-only changes do not trigger a refit.
        if (w != oldw) {
            fitTextSize(getText().toString(), getAvailableWidth(), getAvailableHeight());
        }
    }

    private int getAvailableWidth() {
        if (getWidth() <= 0) {
            return 0;
        }
        int availableWidth = getWidth();
        // Own padding is removed in fitTextSize, so only ancestor space is collected here.
        int occupiedWidth = 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        // A wrap-content width follows the text, so the limit comes from the first ancestor whose
        // width is not wrap-content, or from the top ViewGroup reached. That width is reduced by
        // the paddings of every ancestor walked and by the direct parent's side margins.
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ViewGroup parent = (ViewGroup) getParent();
            // The direct parent's layout params must be MarginLayoutParams, otherwise these casts
            // throw.
            occupiedWidth += parent.getPaddingLeft() + parent.getPaddingRight()
                    + ((ViewGroup.MarginLayoutParams) parent.getLayoutParams()).leftMargin
                    + ((ViewGroup.MarginLayoutParams) parent.getLayoutParams()).rightMargin;
            while (parent.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                    parent = (ViewGroup) parent.getParent();
                    occupiedWidth += parent.getPaddingLeft() + parent.getPaddingRight();
                } else {
                    break;
                }
            }
            availableWidth = parent.getWidth() - occupiedWidth;
        }
        return availableWidth;
    }

    private int getAvailableHeight() {
        if (getHeight() <= 0) {
            return 0;
        }
        // Unlike the width, this subtracts the view's own vertical padding. fitTextSize only
        // checks whether the result is above 0.
        int availableHeight = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int occupiedHeight = paddingTop + paddingBottom;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ViewGroup parent = (ViewGroup) getParent();
            occupiedHeight += parent.getPaddingTop() + parent.getPaddingBottom();
            while (parent.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                    parent = (ViewGroup) parent.getParent();
                    occupiedHeight += parent.getPaddingTop() + parent.getPaddingBottom();
                } else {
                    break;
                }
            }
            availableHeight = parent.getHeight() - occupiedHeight;
        }
        return availableHeight;
    }
}
