/*
 * Auto-resizing text view that picks a bold, medium or regular font from the first attribute of
 * the DINTextView styleable during construction. The attribute defaults to 2, so views without it
 * get the regular font.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.base.util.FontHelper;

/**
 * This widget can be auto fit container by DIN Font
 */
public class DINAutoResizeTextView extends AutoResizeTextView {
    private int fontStyle = 2;

    /**
     * Create view with attr.
     */
    public DINAutoResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DINTextView, 0, 0);
        // Index 0 is the first attribute in the styleable. Values other than 0, 1 or 2 leave the
        // inherited typeface untouched.
        fontStyle = typedArray.getInt(0, fontStyle);
        typedArray.recycle();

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

            default:
                break;
        }
    }

    /**
     * Create view on java code.
     */
    public DINAutoResizeTextView(Context context) {
        this(context, null);
    }
}
