/*
 * Loads margin-trading records for a stock, page by page, into the rows of a BaseQuickAdapter.
 * refresh fetches page 1, puts a blank header row first, then adds one row per record and resets
 * paging. loadMore requests pageNum + 1 and appends the result. Both stamp every row of a reply
 * with that reply's inclusion_date, and an empty or missing reply ends paging by clearing hasMore.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;

import java.util.ArrayList;

public class MarginTradingLoader {

    /**
     * This is the last page loaded; it advances only when loadMore gets records back.
     */
    private int pageNum = 1;
    boolean hasMore = true;
    ArrayList<StockCapitalData> items;
    private StockQuote quote;
    private BaseQuickAdapter adapter;

    public MarginTradingLoader(ArrayList<StockCapitalData> items, StockQuote quote, BaseQuickAdapter adapter) {
        this.items = items;
        this.quote = quote;
        this.adapter = adapter;
    }

    public void refresh() {
        ApiSession.getHttpClient().getFundMarginTrading(quote.symbol, 1, new HttpCallback<FundMarginTradingBean>() {
            @Override
            public void onResponse(FundMarginTradingBean fundMarginTradingBean) {
                items.clear();
                // An empty reply still resets the adapter to the now-empty list and turns paging
                // off, so a later loadMore goes straight to loadMoreEnd.
                if (fundMarginTradingBean == null || fundMarginTradingBean.marginTradingItemList == null || fundMarginTradingBean.marginTradingItemList.size() <= 0) {
                    adapter.setNewData(items);
                    pageNum = 1;
                    hasMore = false;
                    return;
                }

                // The first row is a blank StockCapitalData, so record rows start at index 1. It
                // is added only on refresh, never on later pages.
                StockCapitalData header = new StockCapitalData();

                items.add(header);
                items.addAll(toItems(fundMarginTradingBean.marginTradingItemList, fundMarginTradingBean.inclusion_date));
                adapter.setNewData(items);
                pageNum = 1;
                hasMore = true;
            }

            // On error the list and the paging state are left as they were.
            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
            }
        });
    }

    public void loadMore() {
        if (!hasMore) {
            adapter.loadMoreEnd(true);
            return;
        }

        ApiSession.getHttpClient().getFundMarginTrading(quote.symbol, pageNum + 1, new HttpCallback<FundMarginTradingBean>() {
            @Override
            public void onResponse(FundMarginTradingBean fundMarginTradingBean) {
                // The load-more state is completed before the reply is checked, so it is cleared
                // whether or not records came back.
                adapter.loadMoreComplete();
                if (fundMarginTradingBean != null && fundMarginTradingBean.marginTradingItemList != null && fundMarginTradingBean.marginTradingItemList.size() > 0) {
                    adapter.addData(toItems(fundMarginTradingBean.marginTradingItemList, fundMarginTradingBean.inclusion_date));
                    pageNum++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                adapter.loadMoreComplete();
            }
        });
    }

    /**
     * inclusion_date is a Long and may be null, and every row from one reply gets the same value.
     * An empty list in gives an empty list out.
     */
    public ArrayList<StockCapitalData> toItems(ArrayList<FundMarginTradingBean.FundMarginTradingItem> fundMarginTradingItems, Long inclusion_date) {
        ArrayList<StockCapitalData> result = new ArrayList<>();

        for (FundMarginTradingBean.FundMarginTradingItem fundMarginTrading : fundMarginTradingItems) {
            StockCapitalData item = new StockCapitalData();
            item.timestamp = inclusion_date;
            item.marginTrading = fundMarginTrading;
            result.add(item);
        }
        return result;
    }

}
