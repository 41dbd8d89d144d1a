package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A TextView whose background and text colours per state come from the XmlCustomView
 * attributes, and can be changed later through its DrawableStyle.
 */
public class XmlCustomTextView extends AppCompatTextView {
    private DrawableStyle style;

    public XmlCustomTextView(Context context) {
        this(context, null);
    }

    public XmlCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setXmlCustomViewParams(DrawableStyleHelper.fromAttributes(context, attrs));
    }

    public DrawableStyle getXmlCustomViewParams() {
        return style;
    }

    public void setXmlCustomViewParams(DrawableStyle style) {
        this.style = style;
        Drawable background = DrawableStyleHelper.buildBackground(style);
        // Without any colour or image set, the background from the layout stays.
        if (background != null) {
            setBackgroundDrawable(background);
        }
        ColorStateList colors = DrawableStyleHelper.createTextColors(this, style);
        if (colors != null) {
            setTextColor(colors);
        }
    }

    public void setDefaultBackgroundColor(int color) {
        style.setNormalColor(color);
        setXmlCustomViewParams(style);
    }

    public void setDefaultTextColor(int color) {
        style.setDefaultTextColor(color);
        setXmlCustomViewParams(style);
    }
}
