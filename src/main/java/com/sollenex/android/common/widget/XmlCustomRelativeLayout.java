package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background per state comes from the XmlCustomView attributes.
 */
public class XmlCustomRelativeLayout extends RelativeLayout {
    private DrawableStyle style;

    public XmlCustomRelativeLayout(Context context) {
        this(context, null);
    }

    public XmlCustomRelativeLayout(Context context, AttributeSet attrs) {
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
    }

    public void setDefaultBackgroundColor(int color) {
        style.setNormalColor(color);
        setXmlCustomViewParams(style);
    }
}
