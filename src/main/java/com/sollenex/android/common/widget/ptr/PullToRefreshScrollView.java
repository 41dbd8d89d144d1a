/*
 * Pull-to-refresh wrapper around a ScrollView that decides from the scroll position when a pull
 * may start at either edge.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableListView.getScrollY() == 0;
    }

    @Override
    public boolean isReadyForPullEnd() {
        // With no child there is nothing to scroll, so the end counts as reached.
        if (refreshableListView.getChildCount() == 0) {
            return true;
        }
        // The end is reached once the scroll covers the child's overflow: a 1000 px child in a 400
        // px view is at its end from scrollY 600.
        return refreshableListView.getScrollY() >= refreshableListView.getChildAt(0).getHeight() - refreshableListView.getHeight();
    }
}
