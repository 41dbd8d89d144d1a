/*
 * Drives paged loading of a stock's fund dragon-tiger list for a pull-to-refresh layout, keeping a
 * shared list of groups and the adapter that shows it in step. refreshData fetches page 1 and
 * replaces the list, resetting the page counter and the more-data flag. loadMore fetches the page
 * after pageNumber and appends it through the adapter. Both request 10 groups per page for
 * stockQuote.symbol, and both close the layout's refresh or load-more spinner on success and on
 * error.
 */
package com.sollenex.android.stock.fund.longhu;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;

public class DragonTigerListPresenter {
    /**
     * Held by reference: refreshData clears and refills this caller-owned list in place, so anyone
     * sharing it sees the new contents.
     */
    private ArrayList<ArrayList<FundDragonTigerBean>> dataList;
    private final DragonTigerAdapter adapter;
    private StockQuote stockQuote;
    /**
     * Last page shown; loadMore requests pageNumber + 1 and raises it only on a non-empty reply.
     * Example: after a refresh it is 1, two non-empty loadMore replies make it 3, and the next
     * call asks for page 4.
     */
    private int pageNumber = 1;
    /**
     * Set false when a load-more page comes back empty; while false, loadMore makes no request
     * until refreshData sets it back to true.
     */
    boolean hasMore = true;

    public DragonTigerListPresenter(ArrayList<ArrayList<FundDragonTigerBean>> dataList, StockQuote stockQuote, DragonTigerAdapter adapter) {
        this.dataList = dataList;
        this.stockQuote = stockQuote;
        this.adapter = adapter;
    }

    /**
     * 下拉刷新
     */
    public void refreshData(final SmartRefreshLayout refreshLayout) {
        ApiSession.getHttpClient().fetchFundDragonTigerList(this.stockQuote.symbol, 1, 10, new HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>>() {
            @Override
            public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> fundDragonTigerBeans) {
                // Clearing and refilling, rather than reassigning, keeps the list object shared
                // with the caller the same one.
                dataList.clear();
                dataList.addAll(fundDragonTigerBeans);
                adapter.notifyDataSetChanged();
                // Resets paging so the next loadMore asks for page 2 again.
                pageNumber = 1;
                hasMore = true;
                refreshLayout.finishRefresh();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                // On error the list, page counter and flag stay as they were; only the spinner is
                // stopped.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 上拉加载
     */
    public void loadMore(final SmartRefreshLayout refreshLayout) {
        if (!this.hasMore) {
            refreshLayout.finishLoadMore();
            return;
        }
        ApiSession.getHttpClient().fetchFundDragonTigerList(this.stockQuote.symbol, pageNumber + 1, 10, new HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>>() {
            @Override
            public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> arrayList) {
                if (arrayList.size() > 0) {
                    // dataList is not touched here; the new groups go only to the adapter's
                    // appendItems.
                    adapter.appendItems(arrayList);
                    pageNumber += 1;
                    hasMore = true;
                }else {
                    hasMore = false;
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                // A failed page leaves pageNumber unchanged, so the next loadMore asks for the
                // same page again.
                refreshLayout.finishLoadMore();
            }
        });
    }
}
