/*
 * Lists bond repurchase quotes in an expandable list, split into a group of symbols starting with
 * "SZ" and a group of all the others. onViewCreated sets up the pull-to-refresh list and its
 * adapter, then requests the "repurchase" rank for the CN market sorted by name ascending.
 * processData splits the response, adds each non-empty part as a group with the same column
 * titles, and expands every group. Data loads only from onViewCreated; tab reselection and page
 * visibility do nothing.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockRankTitles;
import com.sollenex.android.stock.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;

import java.util.ArrayList;

public class BondBuyBackFragment extends BaseFragment implements PageVisibleCallback {

    public BondBuyBackFragment() {
        // Required empty public constructor
    }

    public static BondBuyBackFragment newInstance() {
        BondBuyBackFragment fragment = new BondBuyBackFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        mPullToRefreshView.setVerticalScrollBarEnabled(false);

        // A new adapter is created on each view creation and attached before the emptiness check
        // below.
        stockRankListAdapter = new QuoteRankListAdapter(getContext());
        ExpandableListView expandableListView = mPullToRefreshView.getRefreshableView();
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(stockRankListAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the default expand and collapse on a group tap.
                return false;
            }
        });

        // The request is skipped when the adapter already has groups.
        if(stockRankListAdapter != null && stockRankListAdapter.getGroupCount() != 0) {
            return;
        }

        requestData();
    }

    // PullToRefresh View
    private PullToRefreshExpandableListView mPullToRefreshView = null;
    // stock listview adapter
    private QuoteRankListAdapter stockRankListAdapter = null;

    private void requestData() {

        // Asks for the "repurchase" list in the CN market ordered by "name" ascending, with 1 and
        // 100 as the last two query values.
        ApiSession.getHttpClient().getQuoteRankList("repurchase",
                Market.CN.toString(),
                null,
                "name",
                "asc",
                1,
                100,
                new HttpCallback<ArrayList<OldPortFolio>>() {
                    @Override
                    public void onResponse(ArrayList<OldPortFolio> stockRankNetDataResponse) {
                        // A null body is ignored without notice, while request errors are shown as
                        // a toast.
                        if(stockRankNetDataResponse != null) {
                            processData(stockRankNetDataResponse);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                    }
                });
    }

    /**
     * The response order is kept inside each group. For example, a response holding "SZ131810" and
     * then "SH204001" gives a first group with the SZ entry and a second group with the other; a
     * group that would be empty is not added, so the list gets zero, one or two groups.
     */
    private void processData(ArrayList<OldPortFolio> stockRanks) {
        ArrayList<OldPortFolio> szStockRanks = new ArrayList<>();
        ArrayList<OldPortFolio> huStockRanks = new ArrayList<>();

        for (OldPortFolio stockRank : stockRanks) {
            // Only an exact uppercase "SZ" prefix goes to the first group; every other symbol goes
            // to the second.
            if(stockRank.getSymbol().startsWith("SZ")) {
                szStockRanks.add(stockRank);
            } else {
                huStockRanks.add(stockRank);
            }
        }

        if(szStockRanks.size() > 0) {
            stockRankListAdapter.addGroup(StockRank.convertToStockRank(szStockRanks,44),
                    getRankColumnTitle(),
                    ResourceUtils.getString(R.string.buy_back_shen_min));
        }

        // Once both groups are added, the loop below expands every group, so the rows show without
        // a tap.
        if(huStockRanks.size() > 0) {
            stockRankListAdapter.addGroup(StockRank.convertToStockRank(huStockRanks,44),
                    getRankColumnTitle(),
                    ResourceUtils.getString(R.string.buy_back_hu_min));
        }

        //展开
        for(int i = 0; i < stockRankListAdapter.getGroupCount(); i++)
            mPullToRefreshView.getRefreshableView().expandGroup(i);

    }

    public static StockRankTitles.RankColumnTitle getRankColumnTitle() {

        // The resource must hold at least three comma-separated parts, or the indexing below
        // throws ArrayIndexOutOfBoundsException; any parts after the third are ignored.
        String[] titles = ResourceUtils.getString(R.string.column_title_bond_buy_back).split(",");
        StockRankTitles.RankColumnTitle res =  new StockRankTitles.RankColumnTitle();

        // Uses the same rank type 44 that processData passes to convertToStockRank.
        res.rankType = 44;
        res.firstColumnTitle = titles[0];
        res.secondColumnTitle = titles[1];
        res.thirdColumnTitle = titles[2];

        return res;
    }

    public void onTabReselected() {

    }

    @Override
    public void onPageVisible() {

    }
}
