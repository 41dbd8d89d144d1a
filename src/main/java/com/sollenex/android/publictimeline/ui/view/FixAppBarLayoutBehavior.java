/*
 * AppBarLayout behavior that ends a non-touch fling once the bar is fully expanded or fully
 * collapsed while the fling still pushes that way. Both nested scroll callbacks let the parent
 * behavior handle the step first, then pass their distance to stopFlingAtEdge.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in layout XML.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // The parent call runs first so the offset checked below already includes this step.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Passes only the distance the scrolling child could not consume.
        stopFlingAtEdge(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopFlingAtEdge(dy, child, target, type);
    }

    /**
     * 在收缩和展开状态的时候停止 fling
     *
     * @param dy      滚动距离
     * @param child   AppBarLayout
     * @param target  滚动的子视图
     * @param scrollType 滚动类型
     */
    private void stopFlingAtEdge(int dy, AppBarLayout child, View target, int scrollType) {
        // Touch drags are left alone; only non-touch scrolls such as flings are stopped.
        if (scrollType == ViewCompat.TYPE_NON_TOUCH) {
            int topAndBottomOffset = getTopAndBottomOffset();
            // Offset 0 means fully expanded and minus the total range means fully collapsed; with
            // a range of 300, dy 20 at offset -300 or dy -20 at offset 0 stops the scroll.
            if (dy < 0 && topAndBottomOffset == 0 || dy > 0 && topAndBottomOffset == -child.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

}
