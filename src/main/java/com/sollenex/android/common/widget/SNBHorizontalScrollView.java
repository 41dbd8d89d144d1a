/*
 * Forwards every scroll position change to a single optional listener after the view has applied
 * it. A caller can then mirror the position onto another view, such as a second scroll view that
 * must stay aligned.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scrolling, so that two of them can scroll together.
 */
public class SNBHorizontalScrollView extends HorizontalScrollView {
    private ScrollChangedListener scrollChangedListener;

    public SNBHorizontalScrollView(Context context) {
        super(context);
    }

    public SNBHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            // Called after super, so the view's own scroll handling is done when the listener
            // runs.
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
