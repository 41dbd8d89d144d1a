/*
 * Marks a stretch of text as a tappable link drawn in the blu_level1 colour without an underline.
 * Each tap is handed to an OnSpanClickListener, and nothing happens if none was given.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

public class ClickableLinkSpan extends ClickableSpan {

    private boolean enabled = false;

    private Context context;
    private OnSpanClickListener listener;

    public ClickableLinkSpan(Context context, OnSpanClickListener l) {
        this.context = context;
        this.listener = l;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the default link appearance entirely, and the underline the base class would
        // draw is turned off.
        ds.setColor(ResourceUtils.getColor(R.color.blu_level1));
        ds.setUnderlineText(false);
    }

    public interface OnSpanClickListener {
        void onSpanClick(View widget);
    }
}
