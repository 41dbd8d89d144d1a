/*
 * Shows a stock's notice posts as a paged list of ten items per page. The first show and each
 * pull-to-refresh load page 1 and replace the adapter data. The adapter's load-more callback
 * fetches the page after the last one loaded and appends it. Both paths share the page field,
 * which changes only when a load succeeds.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.TabPageController;

import java.util.ArrayList;

/**
 * 个股-帖子-公告.
 */
public class SDPageNoticeFragment extends BaseSDListStatusPage {

    /**
     * Index of the last page loaded. Refresh sets it back to 1, so the next load-more asks for
     * page 2.
     */
    private int page = 1;

    public static SDPageNoticeFragment getInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        SDPageNoticeFragment fragment = new SDPageNoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", tabTitle.value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onFirstShow() {
        refreshData();
    }

    /**
     * Errors are ignored, so a failed refresh leaves both the shown list and the page counter as
     * they were.
     */
    private void refreshData() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchSourceStatuses(stockQuote.symbol, getString(R.string.stock_status_source_param_notice), 1, 10, new HttpCallback<ArrayList<Status>>() {
            @Override
            public void onResponse(ArrayList<Status> list) {
                mStatusListAdapter.setNewData(list);
                page = 1;
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mStatusListAdapter.setEnableLoadMore(true);
        mStatusListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ApiSession.getOrCreateInstance();
                // Requests page + 1, but page is raised only in onResponse, so a failed load asks
                // for the same page next time. Example: after a refresh page is 1, the first
                // load-more asks for 2 and a second one for 3.
                ApiSession.getHttpClient().fetchSourceStatuses(stockQuote.symbol, getString(R.string.stock_status_source_param_notice), page + 1, 10, new HttpCallback<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> list) {
                        // loadMoreComplete is called on both the success and the error path so the
                        // adapter leaves its load-more state either way.
                        mStatusListAdapter.loadMoreComplete();
                        mStatusListAdapter.addData(list);
                        page++;
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        mStatusListAdapter.loadMoreComplete();
                    }
                });
                EventTracker.track(getSNBEvent(1600, 126));
            }
        });
    }
}
