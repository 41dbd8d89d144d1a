/*
 * Pages big-deal records for a quote's symbol from the HTTP client. The records go either into a
 * paged adapter of StockCapitalData wrappers or into a BigDealAdapter backed by a raw list,
 * depending on which constructor built the loader. requestFirstPage and requestNextPage serve the
 * first pairing and need items and pageAdapter; refreshData and loadMoreData serve the second and
 * need bigDeals and listAdapter. Both pairings share pageIndex and hasMore: a first-page success
 * resets them, and each later load asks for pageIndex + 1, advancing only when that page returns
 * records.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.BigDealAdapter;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundFragment;

import java.util.ArrayList;

public class FundBigDealLoader {
    /**
     * Last page loaded successfully; it starts at 1 because every first-page request asks for page
     * 1.
     */
    private int pageIndex = 1;
    /**
     * Cleared once a later page comes back empty, and set back to true on any first-page success.
     */
    boolean hasMore = true;
    private ArrayList<FundBigDealBean> bigDeals;
    private StockQuote quote;
    private BigDealAdapter listAdapter;
    private ArrayList<StockCapitalData> items;
    private SDPageFundFragment.FundPageAdapter pageAdapter;

    public FundBigDealLoader(ArrayList<FundBigDealBean> bigDeals, StockQuote quote, BigDealAdapter listAdapter){
        this.bigDeals = bigDeals;
        this.quote = quote;
        this.listAdapter = listAdapter;
    }

    public FundBigDealLoader(ArrayList<StockCapitalData> items, StockQuote quote, SDPageFundFragment.FundPageAdapter pageAdapter){
        this.items = items;
        this.quote = quote;
        this.pageAdapter = pageAdapter;
    }

    /**
     * Replaces the whole list with page 1 and resets paging; on error only the stack trace is
     * printed, so items, pageIndex and hasMore keep their old values.
     */
    public void requestFirstPage(){
        ApiSession.getHttpClient().fetchBigDeals(quote.symbol, 1, new HttpCallback<ArrayList<FundBigDealBean>>() {
            @Override
            public void onResponse(ArrayList<FundBigDealBean> result) {
                items.clear();
                items.addAll(toItems(result));
                pageAdapter.setNewData(items);
                pageIndex = 1;
                hasMore = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * With pages 1 and 2 loaded, pageIndex is 2 and this asks for page 3; a non-empty reply moves
     * pageIndex to 3, while an empty one sets hasMore false so the next call ends load-more
     * without a request. An error leaves pageIndex alone, so a retry asks for the same page.
     */
    public void requestNextPage(){
        if(!hasMore){
            pageAdapter.loadMoreEnd(true);
            return;
        }

        ApiSession.getHttpClient().fetchBigDeals(quote.symbol, pageIndex + 1, new HttpCallback<ArrayList<FundBigDealBean>>() {
            @Override
            public void onResponse(ArrayList<FundBigDealBean> result) {
                // The spinner stops before the branch, so an empty page only records the end;
                // loadMoreEnd is signalled on the following call.
                pageAdapter.loadMoreComplete();
                if(result.size() > 0){
                    pageAdapter.addData(toItems(result));
                    pageIndex ++;
                    hasMore = true;
                }else{
                    hasMore = false;
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                pageAdapter.loadMoreComplete();
            }
        });
    }

    /**
     * Wraps each bean in a fresh StockCapitalData with only bigDeal set; an empty input gives an
     * empty list.
     */
    public ArrayList<StockCapitalData> toItems(ArrayList<FundBigDealBean> data){
        ArrayList<StockCapitalData> result = new ArrayList<>();
        for(FundBigDealBean bean : data){
            StockCapitalData capitalData = new StockCapitalData();
            capitalData.bigDeal = bean;
            result.add(capitalData);
        }
        return result;
    }

    public void refreshData(SmartRefreshLayout refreshLayout) {
        ApiSession.getHttpClient().fetchBigDeals(quote.symbol, 1, new HttpCallback<ArrayList<FundBigDealBean>>() {
            @Override
            public void onResponse(ArrayList<FundBigDealBean> result) {
                bigDeals.clear();
                bigDeals.addAll(result);
                listAdapter.notifyDataSetChanged();
                pageIndex = 1;
                hasMore = true;
                refreshLayout.finishRefresh();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                refreshLayout.finishRefresh();
            }
        });
    }

    public void loadMoreData(SmartRefreshLayout refreshLayout) {
        // Once the end is known, load-more is switched off on the layout and no request is made.
        if(!hasMore) {
            refreshLayout.finishLoadMore();
            refreshLayout.setEnableLoadMore(false);
            return;
        }
        // Load-more is switched on again before each request.
        refreshLayout.setEnableLoadMore(true);
        ApiSession.getHttpClient().fetchBigDeals(quote.symbol, pageIndex + 1, new HttpCallback<ArrayList<FundBigDealBean>>() {
            @Override
            public void onResponse(ArrayList<FundBigDealBean> result) {
                if(result.size() > 0){
                    listAdapter.appendItems(result);
                    pageIndex ++;
                    hasMore = true;
                }else{
                    hasMore = false;
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
