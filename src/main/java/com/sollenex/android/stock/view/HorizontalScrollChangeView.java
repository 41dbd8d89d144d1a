/*
 * Horizontal scroll view that passes each scroll position change to at most one registered
 * listener, handing over itself plus the new and old offsets. It also replaces the base
 * computeScroll with an empty method.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollChangeView extends HorizontalScrollView {
    private ScrollViewListener listener = null;

    public HorizontalScrollChangeView(Context context) {
        super(context);
    }

    public HorizontalScrollChangeView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The base class handles the change first, then the listener gets the same four values. With
     * no listener set, changes go unreported.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }

    /**
     * The body is empty, so the per-frame step the base class runs for fling and smooth scrolling
     * is not performed here.
     */
    @Override
    public void computeScroll() {
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        listener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onScrollChanged(HorizontalScrollChangeView scrollView, int x,
                             int y, int oldx, int oldy);
    }
}
