/*
 * Each constructor registers this object as the list's scroll listener, and scroll callbacks are
 * forwarded to a listener set through setOnScrollListener, so callers never replace it. onScroll
 * tracks whether the end of the list is in view, and when scrolling comes to rest there the
 * last-item listener is called. isReadyForPullStart and isReadyForPullEnd tell PullToRefreshBase
 * when a drag may turn into a pull.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull to refresh over an AbsListView: it is ready to pull when the first (or last) row is fully
 * shown, and it reports the last row becoming visible.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    /**
     * The caller's listener; the list itself keeps this object as its listener.
     */
    private AbsListView.OnScrollListener onScrollListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    /**
     * Set in every onScroll and read when the scroll state turns idle.
     */
    private boolean lastItemVisible;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
        refreshableListView.setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, int mode) {
        super(context, mode);
        refreshableListView.setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableListView.setOnScrollListener(this);
    }

    /**
     * Stores the listener rather than passing it to the list, so the last-item tracking keeps
     * working.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) refreshableListView).setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableListView.setOnItemClickListener(listener);
    }

    /**
     * Sets the view shown by the list while its adapter is empty.
     */
    public void setEmptyView(View view) {
        // A view with no parent yet is placed in this layout, so it has layout params and is shown.
        if (view != null && view.getParent() == null) {
            // This goes through PullToRefreshBase.addView, and since an AbsListView is an
            // AdapterView, the view is added to this layout rather than into the list.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Lists that implement EmptyViewCapable take the empty view through applyEmptyView instead
        // of setEmptyView.
        if (refreshableListView instanceof EmptyViewCapable) {
            ((EmptyViewCapable) refreshableListView).applyEmptyView(view);
        } else {
            refreshableListView.setEmptyView(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True within one row of the end: with 20 rows, the first visible at 10 and 9 visible, 10
        // + 9 = 19 reaches 20 - 1.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires on each settle to idle while the end is in view, not once per list.
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        Adapter adapter = refreshableListView.getAdapter();
        // A list that is empty or not yet laid out counts as being at its edge, so it can always
        // be pulled.
        if (adapter == null || adapter.isEmpty() || refreshableListView.getChildCount() == 0) {
            return true;
        }
        // The first row is at the top and its top edge is not above the top padding, so nothing is
        // left to scroll up.
        return refreshableListView.getFirstVisiblePosition() == 0
                && refreshableListView.getChildAt(0).getTop() >= refreshableListView.getPaddingTop();
    }

    @Override
    public boolean isReadyForPullEnd() {
        Adapter adapter = refreshableListView.getAdapter();
        if (adapter == null || adapter.isEmpty() || refreshableListView.getChildCount() == 0) {
            return true;
        }
        int last = refreshableListView.getChildCount() - 1;
        // The last row is shown and its bottom is not below the bottom padding.
        return refreshableListView.getLastVisiblePosition() == adapter.getCount() - 1
                && refreshableListView.getChildAt(last).getBottom() <= refreshableListView.getHeight() - refreshableListView.getPaddingBottom();
    }
}
