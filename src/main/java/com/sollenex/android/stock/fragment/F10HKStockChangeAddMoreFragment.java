/*
 * Lists a Hong Kong stock's share-capital change records as an endlessly growing page list. The
 * first page loads in onViewCreated. Each load-more gesture increments page and calls refresh,
 * which requests 50 records for that page. A non-empty response is appended to the adapter's
 * existing list. An empty response ends paging by disabling load-more. The page counter and the
 * adapter's accumulated list are shared between the load-more listener and the response callbacks.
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
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockChangeRecyclerAdapter;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

/**
 * 港股股本变动 更多fragment
 */

public class F10HKStockChangeAddMoreFragment extends BaseFragment {

    private StockQuote quote;
    private RecyclerView usDividendAddMoreListView;
    private boolean isAll;
    private SmartRefreshLayout smartRefreshLayout;
    private StockChangeRecyclerAdapter f10HKStockChangeListAddMoreAdapter;
    private RelativeLayout hkStockChangeLayoutTitles;
    /**
     * Shown only when the first page comes back empty, in place of the column titles.
     */
    private View emptyView;
    /**
     * Page numbers start at 1; each load-more asks for the next page, and a failed load-more steps back.
     */
    private int page = 1;

    public static F10HKStockChangeAddMoreFragment getInstance(StockQuote quote, boolean isAll) {
        F10HKStockChangeAddMoreFragment fragment = new F10HKStockChangeAddMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("isAll", isAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = (StockQuote) getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }
        View view = inflater.inflate(R.layout.fragment_f10_hk_stock_change_add_more, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout_hk_stock_change);
        // The list and empty views are looked up inside the refresh layout that wraps them.
        usDividendAddMoreListView = (RecyclerView) smartRefreshLayout.findViewById(R.id.hk_stock_change_list_view);
        hkStockChangeLayoutTitles = (RelativeLayout) findViewById(R.id.hk_stock_change_layout_titles);
        emptyView = smartRefreshLayout.findViewById(R.id.empty_view_for_all);
        usDividendAddMoreListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Pull-to-refresh is off because data only grows by appending pages. There is no reload
        // from the top.
        smartRefreshLayout.setEnableRefresh(false);
        f10HKStockChangeListAddMoreAdapter = new StockChangeRecyclerAdapter(getActivity());

        usDividendAddMoreListView.setAdapter(f10HKStockChangeListAddMoreAdapter);

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request so it asks for the next page. onError
                // undoes the step if the load fails.
                page++;
                refresh();
            }
        });
        // The initial load uses page 1.
        refresh();
    }

    public void refresh() {
        // Load-more is re-enabled at the start of every call, since an earlier empty page may have
        // turned it off.
        smartRefreshLayout.setEnableLoadMore(true);
        if (null == quote) {
            return;
        }

        ApiSession.getHttpClient().fetchHKF10StockChange(quote.symbol, page, 50,5, new HostBoundRequest<HKF10StockChange>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // The page > 1 guard keeps page from dropping below 1. If page 3 fails, it goes
                // back to 2, and the next load-more asks for 3 again.
                if (page > 1) {
                    page--;
                }
                // This stops the loading indicator. Load-more stays enabled, so the user can retry
                // by pulling again.
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onResponse(HKF10StockChange hkf10StockChange) {
                if (null != hkf10StockChange.getSkholderchg() && hkf10StockChange.getSkholderchg().size() > 0) {
                    // New records are added to the adapter's current list and set back on it, so
                    // rows accumulate across pages. Two full pages give 100 rows.
                    List<HKF10StockChange.SkholderchgBean> allChanges = f10HKStockChangeListAddMoreAdapter.getChanges();
                    allChanges.addAll(hkf10StockChange.getSkholderchg());
                    f10HKStockChangeListAddMoreAdapter.setChanges(allChanges);
                    emptyView.setVisibility(View.GONE);
                    hkStockChangeLayoutTitles.setVisibility(View.VISIBLE);
                    smartRefreshLayout.finishLoadMore();
                } else {
                    smartRefreshLayout.finishLoadMore();
                    // An empty page is treated as the end of the data. No further load-more fires
                    // until refresh is called again.
                    smartRefreshLayout.setEnableLoadMore(false);
                    // An empty first page means there is no data at all. An empty later page keeps
                    // the rows already shown, along with their column titles.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        hkStockChangeLayoutTitles.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        hkStockChangeLayoutTitles.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }
}
