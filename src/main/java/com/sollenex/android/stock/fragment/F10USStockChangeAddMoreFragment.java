/*
 * Shows a stock's holding-change records as a paged list that grows by 50 items per load-more
 * gesture. onCreateView reads the quote and flag. onViewCreated sets up the RecyclerView inside a
 * SmartRefreshLayout with only load-more enabled and requests page 1. When isAll is set, a
 * progress dialog is shown for that first load. refresh sends the current page, appends results to
 * the adapter's list and updates the empty view through showEmptyView; the column titles are set
 * directly. The page counter is shared between the load-more listener, refresh and the callbacks,
 * rising before each request and falling back after a failed later page.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.F10USStockChangeListAddMoreAdapter;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10StockChange;

import java.util.List;

public class F10USStockChangeAddMoreFragment extends BaseFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView usDividendAddMoreListView;
    private StockQuote quote;
    /**
     * 1-based number of the page most recently requested; raised by the load-more listener and
     * lowered in onError for pages after the first.
     */
    private int page = 1;
    private boolean isAll;
    private F10USStockChangeListAddMoreAdapter f10USStockChangeListAddMoreAdapter;
    private LinearLayout usStockChangeLayoutTitles;
    private View emptyViewContainer;
    private View contentContainer;

    /**
     * Stores the quote and flag under "quote" and "isAll", the keys onCreateView reads.
     */
    public static F10USStockChangeAddMoreFragment getInstance(StockQuote quote, boolean isAll) {
        F10USStockChangeAddMoreFragment f10USStockChangeAddMoreFragment = new F10USStockChangeAddMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        f10USStockChangeAddMoreFragment.setArguments(bundle);
        return f10USStockChangeAddMoreFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments leave quote null, and refresh then sends nothing.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_us_stock_change_add_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        usStockChangeLayoutTitles = findViewById(R.id.us_stock_change_layout_titles);
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout_hk_stock_change);
        usDividendAddMoreListView = smartRefreshLayout.findViewById(R.id.us_stock_change_list_view);
        emptyViewContainer = findViewById(R.id.empty_view_for_all);
        usDividendAddMoreListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Pull-to-refresh is off, so the only way to fetch more is the load-more gesture handled
        // below.
        smartRefreshLayout.setEnableRefresh(false);
        f10USStockChangeListAddMoreAdapter = new F10USStockChangeListAddMoreAdapter(getContext());
        usDividendAddMoreListView.setAdapter(f10USStockChangeListAddMoreAdapter);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                refresh();
            }
        });
        // The dialog is raised only before the initial load in full mode. Both callbacks dismiss
        // it on every response, including later pages.
        if(isAll){
            showProgressDialog();
        }
        refresh();
    }

    public void refresh() {
        // Turned back on at each call, even when quote is null, reversing a disable from an
        // earlier empty page.
        smartRefreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }

        int count = 50;

        // Passes the symbol, the current page, 50 items, the constant 5 and the current time in
        // milliseconds taken at the moment of each request.
        ApiSession.getHttpClient()
                .getUSF10StockChange(quote.symbol, page, count, 5, System.currentTimeMillis(),
                        new HostBoundRequest<USF10StockChange>(this) {
            @Override
            public void onResponse(USF10StockChange f10StockChange) {
                // A null response is handled like an empty page, so it ends paging instead of
                // failing.
                if (f10StockChange != null && f10StockChange.getItems() != null && f10StockChange.getItems().size() > 0) {
                    showEmptyView(false);
                    usStockChangeLayoutTitles.setVisibility(View.VISIBLE);
                    // New rows are added after the rows already in the adapter, then the combined
                    // list is set back.
                    List<USF10StockChange.ItemsBean> itemsBeans = f10USStockChangeListAddMoreAdapter.getItems();
                    itemsBeans.addAll(f10StockChange.getItems());
                    f10USStockChangeListAddMoreAdapter.setItems(itemsBeans);
                    smartRefreshLayout.finishLoadMore();
                } else {
                    // The end of the data is reached, so the spinner stops and load-more is
                    // switched off until the next refresh call.
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.setEnableLoadMore(false);
                    // Only an empty first page means there is no data at all
                    if (page == 1) {
                        showEmptyView(true);
                        usStockChangeLayoutTitles.setVisibility(View.GONE);
                    } else {
                        showEmptyView(false);
                        usStockChangeLayoutTitles.setVisibility(View.VISIBLE);
                    }
                }
                dismissProgressDialog();
            }

            // On any failed page, loading stops and the page counter steps back so the page can be
            // requested again. The empty view is shown only if the first page failed.
            @Override
            public void onError(SNBFClientException ex) {
                // Load-more is not disabled here, unlike after an empty page, so the user can
                // retry the same page with another gesture. The titles keep their current
                // visibility.
                dismissProgressDialog();
                smartRefreshLayout.finishLoadMore();
                showEmptyView(page == 1);
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Toggles only the empty container; callers set the titles' visibility themselves.
     */
    private void showEmptyView(boolean isEmpty) {
        emptyViewContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

}
