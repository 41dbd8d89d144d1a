/*
 * Lists a Hong Kong stock's dividends in a RecyclerView inside a SmartRefreshLayout, where
 * pull-to-refresh is off and only load-more is used. Each load requests the page number held in
 * page, 50 rows at a time, and appends the rows to the adapter's existing list. The load-more
 * gesture advances the page before loading. An empty page ends paging, and if it is the first page
 * the empty view replaces the column titles. A failed load steps the page back so the same page is
 * asked for again.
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
import com.sollenex.android.stock.adapter.DividendAdapter;
import com.sollenex.android.stock.model.HKF10Dividend;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class F10HKDividendAddMoreFragment extends BaseFragment {
    private StockQuote quote;
    private DividendAdapter f10HKDividendAddMoreListAdapter;
    private RecyclerView hkDividendAddMoreListView;
    private boolean isAll;
    private LinearLayout hkDividendTitles;
    private View emptyView;
    /**
     * The 1-based page for the current or most recent request. Load-more raises it and a failed
     * load lowers it again.
     */
    private int page = 1;
    private SmartRefreshLayout smartRefreshLayout;

    public static F10HKDividendAddMoreFragment getInstance(StockQuote quote, boolean isAll) {
        F10HKDividendAddMoreFragment hkdividendAddMoreFragment = new F10HKDividendAddMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        hkdividendAddMoreFragment.setArguments(bundle);
        return hkdividendAddMoreFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_hk_dividend_add_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout_hk_dividend);
        hkDividendTitles = (LinearLayout) findViewById(R.id.hk_dividend_titles);
        hkDividendAddMoreListView = (RecyclerView) smartRefreshLayout.findViewById(R.id.hk_dividend_list_view_add_more);
        emptyView = smartRefreshLayout.findViewById(R.id.empty_view_for_all);
        hkDividendAddMoreListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only the load-more gesture is active; pulling down does not reload.
        smartRefreshLayout.setEnableRefresh(false);
        f10HKDividendAddMoreListAdapter = new DividendAdapter(getActivity());
        hkDividendAddMoreListView.setAdapter(f10HKDividendAddMoreListAdapter);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Advances before the request, so refresh asks for the next page. For example,
                // after page 1 has loaded, it asks for page 2.
                page++;
                refresh();
            }
        });
        // The first load runs with page still at 1.
        refresh();
    }

    public void refresh() {
        // Re-enabled on every call, before the quote check, which undoes the switch-off from an
        // earlier empty page.
        smartRefreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }
        // Requests the page held in page with a page size of 50.
        ApiSession.getHttpClient().getHKF10Dividend(quote.symbol, page, 50, new HostBoundRequest<HKF10Dividend>(this) {
            @Override
            public void onResponse(HKF10Dividend hkDividend) {
                if (hkDividend.getBonus() != null && hkDividend.getBonus().size() > 0) {
                    // Takes the adapter's current rows, appends the new page and hands the list
                    // back, so earlier pages stay visible.
                    List<HKF10Dividend.BonusBean> bonusBeans = f10HKDividendAddMoreListAdapter.getBonuses();
                    List<HKF10Dividend.BonusBean> h10HKDividendList = hkDividend.getBonus();
                    bonusBeans.addAll(h10HKDividendList);
                    f10HKDividendAddMoreListAdapter.setBonuses(bonusBeans);
                    smartRefreshLayout.finishLoadMore();
                    emptyView.setVisibility(View.GONE);
                    hkDividendTitles.setVisibility(View.VISIBLE);
                } else {
                    smartRefreshLayout.finishLoadMore();
                    // An empty page means no more data, so load-more is switched off until refresh
                    // runs again.
                    smartRefreshLayout.setEnableLoadMore(false);
                    // Only an empty first page counts as no data at all. For example, an empty
                    // page 3 leaves the rows from pages 1 and 2 showing with their titles.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        hkDividendTitles.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        hkDividendTitles.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Undoes the increment so the next load-more retries the same page. If page 2
                // fails, page drops to 1 and the next gesture asks for 2 again. Page 1 never drops
                // below 1.
                if (page > 1) {
                    page--;
                }
                // The load-more indicator is stopped on failure as well, so the spinner does not
                // stay up.
                smartRefreshLayout.finishLoadMore();
            }
        });
    }
}
