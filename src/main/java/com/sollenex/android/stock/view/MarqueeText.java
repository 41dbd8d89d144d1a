/*
 * Three overrides work together: focus-change calls always pass true, window focus changes are
 * swallowed, and isFocused always answers true.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that always reports itself as focused, so the marquee keeps running.
 */

public class MarqueeText extends AppCompatTextView {

    public MarqueeText(final Context context) {
        super(context);
    }

    public MarqueeText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        // The real focused flag is discarded, so a loss of focus reaches the base class as a gain.
        super.onFocusChanged(true, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(final boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
