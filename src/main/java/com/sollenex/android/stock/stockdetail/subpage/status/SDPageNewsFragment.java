/*
 * News tab of the stock detail screen: loads the stock's news statuses ten at a time into the list
 * built by BaseSDListStatusPage. refreshData fetches page 1 and replaces the list, both on first
 * show and on refresh. The load-more listener set in initView fetches page + 1 and appends to the
 * list. The page field links the two, so load-more continues from the last page that loaded.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.TabPageController;

import java.util.ArrayList;

public class SDPageNewsFragment extends BaseSDListStatusPage {

    /**
     * Stores the quote, and the title's value, in the arguments under "quote" and "title".
     */
    public static SDPageNewsFragment getInstance(StockQuote stockQuote, TabPageController.TabTitle title) {
        SDPageNewsFragment fragment = new SDPageNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", title.value);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Last page loaded, set back to 1 by each refresh.
     */
    private int page = 1;

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onFirstShow() {
        refreshData();
    }

    @Override
    public void initView() {
        super.initView();
        // Runs after super.initView, which creates mStatusListAdapter.
        mStatusListAdapter.setEnableLoadMore(true);
        mStatusListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ApiSession.getOrCreateInstance();
                // Example: after a refresh page is 1, so this asks for page 2; on success page
                // becomes 2 and the next call asks for page 3. A failure only completes the
                // footer, so the same page is asked for again.
                ApiSession.getHttpClient().getStockStatuses(stockQuote.symbol, getString(R.string.stock_status_source_param_news), page + 1, 10, new HttpCallback<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> statuses) {
                        mStatusListAdapter.loadMoreComplete();
                        mStatusListAdapter.addData(statuses);
                        // Advances on any successful response, including an empty list.
                        ++page;
                    }

                    @Override
                    public void onError(SNBFClientException e) {
                        mStatusListAdapter.loadMoreComplete();
                    }
                });

                // Sent as soon as the request is made, before any response.
                TrackEvent e = getSNBEvent(1600, 126);
                EventTracker.track(e);
            }
        });
    }

    private void refreshData() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getStockStatuses(stockQuote.symbol, getString(R.string.stock_status_source_param_news), 1, 10, new HttpCallback<ArrayList<Status>>() {

            @Override
            public void onResponse(ArrayList<Status> statuses) {
                // Replaces the list and resets page to 1; on error the current list stays as it
                // was.
                mStatusListAdapter.setNewData(statuses);
                page = 1;
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }
}
