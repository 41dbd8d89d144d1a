/*
 * Shows a stock's dividend records as a paged list that grows by 50 items per load-more gesture.
 * onCreateView reads the quote and flag from the arguments. onViewCreated wires a RecyclerView
 * inside a SmartRefreshLayout with pull-to-refresh off, then calls refresh for page 1. Each
 * load-more raises the shared page counter and calls refresh again. Each successful non-empty
 * response is appended to the adapter's list. An empty page switches load-more off, and a failed
 * page lowers the counter so the same page is asked for next time.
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
import com.sollenex.android.stock.adapter.DividendAdapter2;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10Dividend;

import java.util.List;

public class F10USDividendAddMoreFragment extends BaseFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView usDividendAddMoreListView;
    private StockQuote quote;
    private DividendAdapter2 f10USDividendAddMoreListAdapter;
    /**
     * 1-based number of the page most recently requested. The load-more listener raises it before
     * requesting, and onError lowers it again for any page after the first.
     */
    private int page = 1;
    private boolean isAll;
    private LinearLayout usDividendTitles;
    private View emptyView;

    /**
     * Packs the quote as a Parcelable and the flag under the keys "quote" and "isAll", which
     * onCreateView reads back under the same keys.
     */
    public static F10USDividendAddMoreFragment getInstance(StockQuote quote, boolean isAll) {
        F10USDividendAddMoreFragment f10IncomeFragment = new F10USDividendAddMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        f10IncomeFragment.setArguments(bundle);
        return f10IncomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, quote stays null and refresh returns before making any request.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }

        return inflater.inflate(R.layout.fragment_f10_us_dividend_add_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout_us_dividend);
        usDividendTitles = findViewById(R.id.us_dividend_titles);
        usDividendAddMoreListView = smartRefreshLayout.findViewById(R.id.us_dividend_list_view_add_more);
        emptyView = smartRefreshLayout.findViewById(R.id.empty_view_for_all);
        usDividendAddMoreListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only appending is supported, so the pull-down refresh gesture is disabled while
        // load-more stays available.
        smartRefreshLayout.setEnableRefresh(false);
        f10USDividendAddMoreListAdapter = new DividendAdapter2(getActivity());
        usDividendAddMoreListView.setAdapter(f10USDividendAddMoreListAdapter);
        // The first page comes from the refresh call below, and each later page comes from this
        // listener advancing page first.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                refresh();
            }
        });
        refresh();
    }

    public void refresh() {
        // Re-enabled at the start of every call, even when quote is null, undoing an earlier
        // empty-page disable.
        smartRefreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }
        int count = 50;

        ApiSession.getHttpClient().getUSF10Dividend(quote.symbol, page, count, new HostBoundRequest<USF10Dividend>(this) {
            @Override
            public void onResponse(USF10Dividend f10Dividend) {
                if (f10Dividend.getItems() != null && f10Dividend.getItems().size() > 0) {
                    // Appends to the adapter's current list instead of replacing it, so page 2's
                    // rows follow page 1's; setItems then hands the combined list back.
                    List<USF10Dividend.ItemsBean> datas = f10USDividendAddMoreListAdapter.getItems();
                    datas.addAll(f10Dividend.getItems());
                    f10USDividendAddMoreListAdapter.setItems(datas);
                    smartRefreshLayout.finishLoadMore();
                    emptyView.setVisibility(View.GONE);
                    usDividendTitles.setVisibility(View.VISIBLE);
                } else {
                    // A null or empty item list marks the end of the data, so the spinner is
                    // stopped and further loading is turned off.
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.setEnableLoadMore(false);
                    // Only an empty first page means there is no data at all
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        usDividendTitles.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        usDividendTitles.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(SNBFClientException ex) {
                // The counter never drops below 1. If page 3 fails, page goes back to 2 and the
                // next load-more asks for 3 again. Load-more stays enabled, and the views are left
                // as they were.
                if (page > 1) {
                    page--;
                }
                smartRefreshLayout.finishLoadMore();
            }
        });
    }
}
