/*
 * Extends the pull-to-refresh list with a footer row and a status text view placed after the list
 * that stands in for it. The footer's state (hidden, more, loading, no more, error) lives in
 * footerState and changes only through updateFooter. Scrolling to the footer, or tapping it in the
 * more or error state, calls loadMore, which sets loading and invokes the more-click listener; the
 * caller ends it with completeLoadMore, showNoMore or showLoadMoreError. showEmptyView and
 * showError hide the list behind the status view, and showContent brings it back. Many public
 * methods are aliases of these.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;

/**
 * The app's pull-to-refresh list. Besides pulling, it has a load-more footer (more, loading, no
 * more, error; reaching or tapping "more" calls the more-click listener) and a status view that
 * replaces the list with an empty or an error message (tapping the error refreshes).
 */
public class SNBPullToRefreshListView extends PullToRefreshListView {

    private static final int FOOTER_HIDDEN = 0;
    private static final int FOOTER_MORE = 1;
    private static final int FOOTER_LOADING = 2;
    private static final int FOOTER_NO_MORE = 3;
    private static final int FOOTER_ERROR = 4;

    private int footerState = FOOTER_MORE;
    private boolean loadMoreEnabled = true;
    private boolean ignoreWindowFocusChangedEvent = false;
    private View.OnClickListener onMoreClickListener;
    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private TextView statusView;
    private String emptyViewDesc;

    public SNBPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public SNBPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerView.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setPadding(padding / 2, 0, 0, 0);
        footerView.addView(footerText);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerState == FOOTER_MORE || footerState == FOOTER_ERROR) {
                    loadMore();
                }
            }
        });
        // Added as a non-selectable footer, so a tap goes to the footer's own click listener,
        // which starts a load only in the more or error state.
        getRefreshableView().addFooterView(footerView, null, false);

        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(padding, padding, padding, padding);
        statusView.setVisibility(GONE);
        // Placed right after the list with height 0 and weight 1, so it takes the list's space
        // while the list is gone.
        addView(statusView, indexOfChild(getRefreshableView()) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        updateFooter(FOOTER_MORE);
    }

    private void updateFooter(int state) {
        // While load-more is disabled every requested state becomes hidden, e.g. showMoreButton
        // after disableLoadMore still leaves the footer hidden.
        footerState = loadMoreEnabled ? state : FOOTER_HIDDEN;
        footerView.setVisibility(footerState == FOOTER_HIDDEN ? GONE : VISIBLE);
        footerView.getChildAt(0).setVisibility(footerState == FOOTER_LOADING ? VISIBLE : GONE);
        // The hidden footer drops its vertical padding; showing it copies the side padding back to
        // top and bottom, restoring its 14dp.
        footerView.setPadding(footerView.getPaddingLeft(), footerState == FOOTER_HIDDEN ? 0 : footerView.getPaddingLeft(),
                footerView.getPaddingRight(), footerState == FOOTER_HIDDEN ? 0 : footerView.getPaddingLeft());
        switch (footerState) {
            case FOOTER_MORE:
                footerText.setText(R.string.ptr_load_more);
                break;
            case FOOTER_LOADING:
                footerText.setText(R.string.ptr_loading);
                break;
            case FOOTER_NO_MORE:
                footerText.setText(R.string.ptr_no_more);
                break;
            case FOOTER_ERROR:
                footerText.setText(R.string.ptr_load_more_error);
                break;
            default:
                footerText.setText(null);
        }
    }

    private void loadMore() {
        // Skipped without a listener or while a pull refresh runs. Loading is set before the
        // listener runs, so onScroll, which acts only in the more state, cannot start a second
        // load.
        if (onMoreClickListener != null && !isRefreshing()) {
            updateFooter(FOOTER_LOADING);
            onMoreClickListener.onClick(footerView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        ListView listView = getRefreshableView();
        // Reaching the footer of a non-empty list loads the next page.
        if (footerState == FOOTER_MORE && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
            // E.g. with 1 header and 1 footer, a total of 2 means no data rows and nothing loads;
            // a total of 12 with first 5 and 7 visible reaches the end and loads.
            loadMore();
        }
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        // While ignoring, window focus changes reach neither this view nor its children.
        if (!ignoreWindowFocusChangedEvent) {
            super.dispatchWindowFocusChanged(hasFocus);
        }
    }

    public void setIgnoreWindowFocusChangedEvent(boolean ignore) {
        ignoreWindowFocusChangedEvent = ignore;
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        onMoreClickListener = listener;
    }

    public boolean isLoading() {
        return footerState == FOOTER_LOADING || isRefreshing();
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
        updateFooter(FOOTER_MORE);
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
        // Unlike hideMoreButton, this keeps the footer hidden through later updateFooter calls
        // until enableLoadMore.
        updateFooter(FOOTER_HIDDEN);
    }

    /**
     * Ends a load-more: the footer goes back to "more" unless it shows "no more".
     */
    public void completeLoadMore() {
        // No more and hidden are left as they are, so a list that reached its last page keeps that
        // footer.
        if (footerState == FOOTER_LOADING || footerState == FOOTER_ERROR) {
            updateFooter(FOOTER_MORE);
        }
    }

    public void resetLoadMore() {
        completeLoadMore();
    }

    public void resetLoadingState() {
        completeLoadMore();
    }

    public void stopLoading() {
        completeLoadMore();
        onRefreshComplete();
    }

    public void onDataUpdated() {
        completeLoadMore();
        // The list is shown again only if the adapter has rows beyond header and footer views,
        // e.g. a count of 2 with one header and one footer keeps the empty or error view.
        if (getRefreshableView().getAdapter() != null && getRefreshableView().getAdapter().getCount()
                > getRefreshableView().getHeaderViewsCount() + getRefreshableView().getFooterViewsCount()) {
            showContent();
        }
    }

    public void showNoMore() {
        // Stays until a call sets the more state; completeLoadMore does not clear it.
        updateFooter(FOOTER_NO_MORE);
    }

    public void setHasNoMore() {
        showNoMore();
    }

    public void showNoMoreFooter() {
        showNoMore();
    }

    public void showLoadMoreFooter() {
        updateFooter(FOOTER_MORE);
    }

    public void resetFooter() {
        updateFooter(FOOTER_MORE);
    }

    public void showMoreButton() {
        updateFooter(FOOTER_MORE);
    }

    public void hideMoreButton() {
        // Hides the footer for now; load-more stays enabled, so showMoreButton brings it back.
        updateFooter(FOOTER_HIDDEN);
    }

    public boolean isMoreButtonShown() {
        return footerState == FOOTER_MORE;
    }

    public void showLoadMoreError(Throwable error) {
        // The error is not used; the footer offers a retry by tap, and scrolling does not retry
        // because onScroll acts only in the more state.
        updateFooter(FOOTER_ERROR);
    }

    /**
     * Shows the refreshing header at the top of the list and calls the refresh listener.
     */
    public void startRefresh() {
        getRefreshableView().setSelection(0);
        setRefreshing(true);
    }

    public void triggerRefresh() {
        startRefresh();
    }

    public void completeRefresh() {
        onRefreshComplete();
    }

    public void stopRefreshing() {
        onRefreshComplete();
    }

    public void setEmptyViewDesc(String desc) {
        emptyViewDesc = desc;
    }

    public void showEmptyView() {
        // The click listener is cleared so a tap on the empty message does nothing, unlike the
        // error message.
        statusView.setText(emptyViewDesc != null ? emptyViewDesc : getContext().getString(R.string.ptr_empty));
        statusView.setOnClickListener(null);
        showStatusView();
    }

    public void showError(Throwable error) {
        // The error itself is not used. Tapping the message brings the list back and starts a
        // refresh.
        statusView.setText(R.string.ptr_error);
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
                setRefreshing(true);
            }
        });
        showStatusView();
    }

    public void showErrorView(Throwable error) {
        showError(error);
    }

    public void showErrorView() {
        showError(null);
    }

    private void showStatusView() {
        // Any pull refresh is ended first, because the list it belongs to is about to be hidden.
        onRefreshComplete();
        getRefreshableView().setVisibility(GONE);
        statusView.setVisibility(VISIBLE);
    }

    public void showContent() {
        statusView.setVisibility(GONE);
        getRefreshableView().setVisibility(VISIBLE);
    }

    public void showListContent() {
        showContent();
    }

    public void showContentView() {
        showContent();
    }

    public void hideStatusView() {
        showContent();
    }

    public void hideErrorView() {
        showContent();
    }

    public void hideEmptyView() {
        showContent();
    }
}
