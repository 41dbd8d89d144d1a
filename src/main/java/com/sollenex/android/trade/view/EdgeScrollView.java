/*
 * ScrollView that tells a listener when its content has been scrolled exactly to the bottom.
 * Scroll changes caused by its own layout pass are ignored.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class EdgeScrollView extends ScrollView {

    private OnReachEdgeListener reachEdgeListener;

    // 是否正在layout中，layout的时候scroll可能会发生变化，需要区分
    private boolean layoutInProgress = false;

    public EdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!layoutInProgress) {
            View child = getChildAt(getChildCount() - 1);
            // Fires only on an exact match: child bottom 2000, height 800 and scrollY 1200 give 0.
            // At least one child is needed.
            if (child.getBottom() - (getHeight() + getScrollY()) == 0) {
                if (reachEdgeListener != null) {
                    reachEdgeListener.onReachEdge();
                }
            }
        }
    }

    public void setOnReachEdgeListener(OnReachEdgeListener listener) {
        reachEdgeListener = listener;
    }

    public interface OnReachEdgeListener {
        void onReachEdge();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout can move the scroll position, so it is restored afterwards, and the flag
        // hides both changes from onScrollChanged.
        layoutInProgress = true;
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        super.onLayout(changed, l, t, r, b);
        scrollTo(scrollX, scrollY);
        layoutInProgress = false;
    }

}
