/*
 * Text view that applies one of three fonts through FontHelper, once at construction and again
 * whenever setTypeface(int) is called. At construction the choice comes from the first DINTextView
 * styleable attribute, which defaults to 2 for regular. Both paths use the same codes: 0 bold, 1
 * medium, 2 regular.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.base.util.FontHelper;

public class DINTextView extends AppCompatTextView {
    private int fontStyle = 2;

    /**
     * Create view with attr.
     */
    public DINTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DINTextView, 0, 0);
        fontStyle = typedArray.getInt(0, fontStyle);
        switch (fontStyle) {
            case 0:
                FontHelper.applyBoldFont(context, this);
                break;

            case 1:
                FontHelper.applyMediumFont(context, this);
                break;

            case 2:
                FontHelper.applyRegularFont(context, this);
                break;
        }

        // Recycled after the switch, since the font choice was already read into fontStyle.
        typedArray.recycle();
    }

    /**
     * Create view on java code.
     */
    public DINTextView(Context context) {
        this(context, null);
    }

    /**
     * Overloads TextView's setTypeface(Typeface) rather than overriding it; a code outside 0 to 2
     * keeps the current font.
     */
    public void setTypeface(int fontType) {
        switch (fontType) {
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
}
