/*
 * Shrinks a single-line text view's text size until its text fits the width available to it, and
 * applies one of three font weights from XML. Construction captures the starting size and a copy
 * of the paint, then reads the attributes. After that, each text change and each width change
 * calls adjustTextSize, which measures the text with the cached paint, starting from maxTextSize
 * and stepping down by the screen density until the text fits or reaches minTextSize. For
 * WRAP_CONTENT the available width comes from an ancestor, and text still too wide at the minimum
 * size is ellipsized at the end.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.util.FontHelper;

/**
 * DIN字体+文字大小自动调整
 */
public class AutoAdjustSizeTextView extends AppCompatTextView {

    /**
     * Selects the font in applyAttributes: 0 is bold, 1 is medium and 2 (the default) is regular.
     * Any other value applies no font.
     */
    private int adjustMode = 2;
    private float minTextSize;
    /*
     *缓存Textview的画笔
     */
    private Paint textPaint;
    /*
     *缓存可用的最大TextSize
     */
    private float maxTextSize;
    /*
     *屏幕密度，也是每次缩小的步长
     */
    private float density;
    /**
     * Extra pixels the text must leave free inside the content width. initView sets it to 1.5 dp
     * truncated, so density 3 gives (int) 4.5 = 4.
     */
    private int redundantGap;

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs first, so the minimum read by applyAttributes overrides the 21 px that
        // initView sets.
        initView();
        applyAttributes(attrs);
    }


    private void applyAttributes(AttributeSet attrs) {
        // Each read uses index 0 of its own styleable, falling back to the current mode or to 21
        // px.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DINTextView, 0, 0);
        adjustMode = a.getInt(0, adjustMode);
        a.recycle();
        a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoAdjustSizeTextView, 0, 0);
        minTextSize = a.getDimensionPixelSize(0, 21);
        a.recycle();
        switch (adjustMode) {
            case 0:
                FontHelper.applyBoldFont(getContext(), this);
                break;
            case 1:
                FontHelper.applyMediumFont(getContext(), this);
                break;
            case 2:
                FontHelper.applyRegularFont(getContext(), this);
                break;
        }
    }

    private void initView() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.set(this.getPaint());
        // The text size from XML becomes the starting point of every adjustment, capped at 150 px,
        // so 180 px becomes 150.
        maxTextSize = this.getTextSize();
        if(maxTextSize >= 150){
            maxTextSize = 150;
        }
        minTextSize = 21;
        density = getContext().getResources().getDisplayMetrics().density;
        redundantGap = (int) ((3 * density) / 2);
        // One line with an end ellipsis, so text still too wide at the minimum size is cut off
        // with an ellipsis.
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * These setters only store values. They take effect at the next text or width change, not
     * immediately.
     */
    public void setMaxTextSize(float size) {
        maxTextSize = size;
    }

    public void setMinTextSize(float size) {
        minTextSize = size;
    }

    public void setRedundantGap(int gap) {
        redundantGap = gap;
    }

    /**
     * Nothing is set unless one of the two sizes is positive. If only the height is positive, the
     * width branch is skipped and the text is reset to maxTextSize.
     */
    private void adjustTextSize(String text, int availableTextViewWidth, int availableTextViewHeight) {
        float adjustedTextSize = 0;
        if (availableTextViewWidth > 0 || availableTextViewHeight > 0) {
            adjustedTextSize = maxTextSize; // start with the biggest default size

            if (availableTextViewWidth > 0) {
                int textViewHorizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
                //drawableWidth为drawable的大小＋drawablePadding
                int drawableWidth = getDrawableWidth();
                // Content width left after this view's padding and the compound drawable. For
                // example, 300 − 20 − 0 = 280, and with a 4 px gap the text must measure at most
                // 276.
                int availableTextViewWidthWithoutPadding = availableTextViewWidth - textViewHorizontalPadding - drawableWidth;

                // decrease text size to fit
                textPaint.setTextSize(adjustedTextSize);
                // Each pass lowers the size by one density step, e.g. 60, 57, 54 on a density-3
                // screen. Reaching or passing minTextSize clamps the size to it and stops without
                // measuring again.
                while (adjustedTextSize > minTextSize && textPaint.measureText(text) > (availableTextViewWidthWithoutPadding - redundantGap)) {
                    adjustedTextSize -= density;
                    if (adjustedTextSize <= minTextSize) {
                        adjustedTextSize = minTextSize;
                        break;
                    }

                    textPaint.setTextSize(adjustedTextSize);
                }
            }
        }

        if (adjustedTextSize > 0) {
            // Pixel units match the pixel values taken from the paint and the attributes.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
            this.requestLayout();
        }
    }

    /**
     * Uses the bounds of the last non-null drawable in left, top, right, bottom order, then adds
     * the drawable padding, which is added even when there is no drawable.
     */
    private int getDrawableWidth() {
        Drawable[] drawables = this.getCompoundDrawables();
        int drawableWidth = 0;
        for (Drawable d : drawables) {
            if (d != null) {
                Rect r = d.getBounds();
                drawableWidth = r.right - r.left;
            }
        }

        return drawableWidth + this.getCompoundDrawablePadding();
    }

    private int getDrawableHeight() {
        Drawable[] drawables = this.getCompoundDrawables();
        int drawableHeight = 0;
        for (Drawable d : drawables) {
            if (d != null) {
                Rect r = d.getBounds();
                drawableHeight = r.bottom - r.top;
            }
        }

        return drawableHeight + this.getCompoundDrawablePadding();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Before the first layout, the width and height are 0, so both sizes are 0 and
        // adjustTextSize changes nothing.
        adjustTextSize(text.toString(), getAvailableWidth(), getAvailableHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height-only changes do not trigger a readjustment, since only the width drives the
        // shrinking loop.
        if (w != oldw) {
            adjustTextSize(this.getText().toString(), getAvailableWidth(), getAvailableHeight());
        }
    }

    /**
     * With WRAP_CONTENT the view's own width follows its text. So the width comes from the first
     * ancestor that is not WRAP_CONTENT, minus the horizontal padding of every ancestor walked;
     * this view's own padding is taken off in adjustTextSize. For example, 8+8 on a 200 px parent:
     * 200 − 16 = 184. This assumes layout params are set and the parents are ViewGroups.
     */
    private int getAvailableWidth() {
        // The view is not laid out yet, and 0 tells adjustTextSize to skip.
        if (getWidth() <= 0) {
            return 0;
        }

        int width = getWidth();
        int paddingLeftAndRight = 0;
        if (this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ViewGroup v = (ViewGroup) this.getParent();
            paddingLeftAndRight += v.getPaddingLeft() + v.getPaddingRight();

            // Climbs while the ancestors are also WRAP_CONTENT, stopping at the first one with any
            // other width, or at the topmost ViewGroup parent.
            while (v.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && v.getParent() != null && (v.getParent() instanceof ViewGroup)) {
                v = (ViewGroup) v.getParent();
                paddingLeftAndRight += v.getPaddingLeft() + v.getPaddingRight();
            }

            width = v.getWidth() - paddingLeftAndRight;
        }

        return width;
    }

    private int getAvailableHeight() {
        if (getHeight() <= 0) {
            return 0;
        }

        int height = this.getHeight();
        // Unlike the width, the height total starts with this view's own vertical padding.
        int paddingTopAndBottom = this.getPaddingTop() + this.getPaddingBottom();
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ViewGroup v = (ViewGroup) this.getParent();
            paddingTopAndBottom += v.getPaddingTop() + v.getPaddingBottom();

            while (v.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && v.getParent() != null && (v.getParent() instanceof ViewGroup)) {
                v = (ViewGroup) v.getParent();
                paddingTopAndBottom += v.getPaddingTop() + v.getPaddingBottom();
            }

            height = v.getHeight() - paddingTopAndBottom;
        }

        return height;
    }

}
