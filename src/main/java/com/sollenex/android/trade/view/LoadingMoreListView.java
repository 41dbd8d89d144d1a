/*
 * Adds a load-more footer to a ListView and asks an OnLoadMoreListener for the next page when the
 * footer scrolls into view. Three flags gate this: loading blocks repeat requests until
 * finishLoading or setLoadMoreEnd, hasMore stops requests after setLoadMoreEnd until
 * enableLoadMore, and autoLoadMore switches the scroll trigger off. The internal scroll listener
 * is installed in the constructor and stays first, since setOnScrollListener puts any caller
 * listener behind it. startLoadMore is the manual path: it shows the footer's progress state and
 * returns whether the caller should load, without calling the listener.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;

public class LoadingMoreListView extends ListView {

    private boolean loading = false;
    private boolean hasMore = true;
    private boolean autoLoadMore = true;

    private ViewGroup loadMoreView;
    private View loadMoreProgress;
    private TextView loadMoreText;

    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        /**
         * call setLoadMoreEnd() or finishLoading() after on this method
         */
        void onLoadMore(LoadingMoreListView listView);
    }

    public LoadingMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The footer row is a FrameLayout holding the inflated view, so loadMoreView can be set to
        // GONE while the footer row stays in the list.
        FrameLayout content = new FrameLayout(context);

        loadMoreView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_list_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        loadMoreProgress = loadMoreView.findViewById(R.id.load_more_progress);
        loadMoreText.setText(R.string.loading);

        content.addView(loadMoreView);
        addFooterView(content);
        // Field initializers run right after super returns, so scrollListener is already built
        // here even though it is declared further down.
        installScrollListener();

        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnScrollListener(final OnScrollListener l) {
        // override the set
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);
                if (l != null)
                    l.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (l != null)
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void installScrollListener() {
        super.setOnScrollListener(scrollListener);
    }

    public void setLoadMoreEnd(String endText) {
        hasMore = false;
        if (TextUtils.isEmpty(endText)) {
            // Empty text hides the footer content entirely; other text removes the spinner and
            // leaves the end text showing.
            loadMoreView.setVisibility(View.GONE);
        } else {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(endText);
        }
    }

    public void enableLoadMore() {
        // Does not show the footer again; the next load start, automatic or through startLoadMore,
        // makes it visible.
        hasMore = true;
    }

    public void finishLoading() {
        loading = false;
        // With autoLoadMore off, the spinner is left as it is after a manual load.
        if (autoLoadMore) {
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean startLoadMore() {
        // Refuses while a load is running, after the end has been set, or when the list has no
        // items at all.
        if (loading || !hasMore || getCount() == 0) {
            return false;
        }

        loading = true;
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading);
        loadMoreProgress.setVisibility(View.VISIBLE);
        return true;
    }

    public void setAutoLoadMore(boolean enable) {
        autoLoadMore = enable;
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Don't do anything when auto load more is not enabled or loading
            if (!autoLoadMore || loading || !hasMore) {
                return;
            }

            if (getCount() == 0) {
                return;
            }

            // Only check if there is a valid last visible item
            int lastVisibleItem = getLastVisiblePosition();
            // getCount includes the footer added in the constructor, so an adapter with no rows
            // gives a count of 1 and a last visible position of 0, and no load starts for an empty
            // list.
            if (lastVisibleItem == 0) {
                return;
            }

            // Position count - 1 is the footer: with 20 rows plus the footer the count is 21, and
            // loading starts when position 20 becomes visible. Without a listener, nothing is
            // marked as loading.
            if (lastVisibleItem == getCount() - 1 && loadMoreListener != null) {
                // Set before calling the listener, so scroll callbacks that arrive during the
                // request don't start another one.
                loading = true;

                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreText.setText(R.string.loading);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreListener.onLoadMore(LoadingMoreListView.this);
            }
        }
    };
}
