package com.sollenex.android.stock.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in running text, in the given colour (#RRGGBB; empty keeps the link colour), without an
 * underline; a tap goes to the listener.
 */
public class ColorLinkSpan extends ClickableSpan {
    private final String color;
    private final View.OnClickListener listener;

    public ColorLinkSpan(String color, View.OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (!TextUtils.isEmpty(color)) {
            ds.setColor(Color.parseColor(color));
        }
        ds.setUnderlineText(false);
    }
}
