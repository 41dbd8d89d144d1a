package com.sollenex.android.common;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

/**
 * Drives a pull-to-refresh list page by page. A pull asks the callback for the first page, which
 * replaces the items; scrolling to the end or the more button asks for the next page, which is
 * appended. A page shorter than pageSize means there is no more.
 */
public class ListController<T> {

    public interface ListCallback<T> {
        HttpRequest<ArrayList<T>> onPullToRefresh(HttpCallback<ArrayList<T>> callback);

        HttpRequest<ArrayList<T>> onLoadMore(HttpCallback<ArrayList<T>> callback);

        /**
         * data is null when the request failed; loadMore tells a next page from a refresh.
         */
        void onRequestDataComplete(ArrayList<T> data, Throwable error, boolean loadMore);
    }

    protected int pageSize = 20;
    protected int page = 1;

    private SNBPullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private ListCallback<T> callback;
    private BaseGroupAdapter<T> adapter;
    private HttpRequest<ArrayList<T>> request;
    private AbsListView.OnScrollListener scrollListener;
    private View emptyFooterView;
    private boolean loadMoreEnabled = true;
    private boolean autoLoadEnabled = true;
    private boolean hasMore = true;
    private boolean showEmptyView = true;
    private boolean loading;
    private boolean loadingMore;

    public ListController(SNBPullToRefreshListView listView, ListCallback<T> callback) {
        this(listView, callback, null);
    }

    public ListController(SNBPullToRefreshListView pullToRefreshListView, ListCallback<T> callback, View fakeFooterView) {
        this.pullToRefreshListView = pullToRefreshListView;
        this.callback = callback;
        this.listView = pullToRefreshListView.getRefreshableView();
        this.emptyFooterView = fakeFooterView;
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });
        pullToRefreshListView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (autoLoadEnabled && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public SNBPullToRefreshListView getPullToRefreshListView() {
        return pullToRefreshListView;
    }

    public void setAdapter(BaseGroupAdapter<T> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setListAdapter(BaseGroupAdapter<T> adapter) {
        setAdapter(adapter);
    }

    public BaseGroupAdapter<T> getAdapter() {
        return adapter;
    }

    public BaseGroupAdapter<T> getListAdapter() {
        return adapter;
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Position of the last loaded item, or -1 while the list is empty.
     */
    public int getOffset() {
        return getItemCount() - 1;
    }

    /**
     * Whether reaching the end of the list loads the next page; without it only the more button
     * does.
     */
    public void setAutoLoadEnabled(boolean enabled) {
        this.autoLoadEnabled = enabled;
    }

    /**
     * Mode 0 pages only through the more button; any other mode also loads on reaching the end.
     */
    public void setMode(int mode) {
        setAutoLoadEnabled(mode != 0);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        updateFooter();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public void setNoMoreData() {
        setHasMore(false);
    }

    public void showNoMoreData() {
        setNoMoreData();
    }

    public void enableLoadMore() {
        setLoadMoreEnabled(true);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullToRefreshListView.setPullToRefreshEnabled(enabled);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void setEmptyText(String text) {
        pullToRefreshListView.setEmptyViewDesc(text);
    }

    public void setEmptyDescription(String text) {
        setEmptyText(text);
    }

    public void setEmptyDesc(String text) {
        setEmptyDescription(text);
    }

    /**
     * The list's empty view shows only its description, so the image is not used.
     */
    public void setEmptyImage(int resId) {
    }

    public void setShowEmptyView(boolean show) {
        this.showEmptyView = show;
    }

    /**
     * An empty footer view given to the constructor stands in the list, as its footer, only while the
     * list is empty; otherwise the list's own empty view shows.
     */
    public void updateEmptyState(boolean isEmpty) {
        if (emptyFooterView != null) {
            listView.removeFooterView(emptyFooterView);
            if (isEmpty && showEmptyView) {
                listView.addFooterView(emptyFooterView, null, false);
            }
            pullToRefreshListView.showListContent();
        } else if (isEmpty && showEmptyView) {
            pullToRefreshListView.showEmptyView();
        } else {
            pullToRefreshListView.showListContent();
        }
    }

    /**
     * Shows the refreshing header and loads the first page.
     */
    public void startRefresh() {
        startRefresh(true);
    }

    public void startRefresh(boolean showRefreshing) {
        if (showRefreshing) {
            pullToRefreshListView.setRefreshing();
        }
        refresh(showRefreshing);
    }

    public void startLoading() {
        startRefresh();
    }

    public void autoRefresh() {
        startRefresh();
    }

    public void refresh() {
        refresh(true);
    }

    /**
     * Loads the first page again; a request still running is dropped first.
     */
    public void refresh(boolean showLoading) {
        cancelRequest();
        page = 1;
        hasMore = true;
        loading = true;
        loadingMore = false;
        request = callback.onPullToRefresh(new PageCallback(false));
    }

    public void reload(boolean resetLoadStatus) {
        if (resetLoadStatus) {
            resetState();
        }
        refresh(false);
    }

    private void loadMore() {
        if (!loadMoreEnabled || !hasMore || loading || getItemCount() == 0) {
            return;
        }
        loading = true;
        loadingMore = true;
        request = callback.onLoadMore(new PageCallback(true));
    }

    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        loading = false;
    }

    /**
     * Empties the list and forgets the paging, so the next load starts from the first page.
     */
    public void reset() {
        cancelRequest();
        clearData();
        resetState();
    }

    public void resetState() {
        page = 1;
        hasMore = true;
        loading = false;
        updateFooter();
    }

    public void clearData() {
        if (adapter != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void finishRefresh() {
        loading = false;
        pullToRefreshListView.onRefreshComplete();
    }

    public void finishLoadMore() {
        finishRefresh();
        updateFooter();
    }

    public void onFirstPageLoaded() {
        page = 1;
        finishRefresh();
    }

    public void onDataLoaded() {
        page++;
        finishRefresh();
    }

    /**
     * Puts a loaded page into the adapter; fromCache is true for data that did not come from the
     * network.
     */
    public void onLoadFinished(ArrayList<T> data, Throwable error, boolean fromCache) {
        finishRefresh();
        if (data != null && adapter != null) {
            if (loadingMore) {
                adapter.appendItems(data);
                page++;
            } else {
                adapter.replaceItems(data);
            }
            hasMore = data.size() >= pageSize;
            onSaveData(data);
        }
        updateEmptyState(getItemCount() == 0);
        updateFooter();
    }

    /**
     * Puts a page that the caller loaded itself into the list.
     */
    public void handleResult(ArrayList<T> data, Throwable error, boolean fromCache) {
        onLoadFinished(data, error, fromCache);
    }

    protected void onSaveData(ArrayList<T> data) {
    }

    private void updateFooter() {
        if (loadMoreEnabled && hasMore && getItemCount() > 0) {
            pullToRefreshListView.showMoreButton();
        } else if (loadMoreEnabled && getItemCount() > 0) {
            pullToRefreshListView.showNoMore();
        } else {
            pullToRefreshListView.hideMoreButton();
        }
    }

    private class PageCallback implements HttpCallback<ArrayList<T>> {
        private final boolean loadMore;

        PageCallback(boolean loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        public void onResponse(ArrayList<T> data) {
            request = null;
            onLoadFinished(data, null, false);
            callback.onRequestDataComplete(data, null, loadMore);
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
            request = null;
            onLoadFinished(null, error, false);
            callback.onRequestDataComplete(null, error, loadMore);
        }
    }
}
