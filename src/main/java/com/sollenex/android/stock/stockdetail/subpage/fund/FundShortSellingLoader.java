/*
 * Loads short-selling position records for one stock quote into the list shown by the fund page
 * adapter, up to 100 records per request. refresh fetches the first page from the current time and
 * rebuilds the shared items list, which starts with a blank row. loadMore then uses the timestamp
 * of the last row as the cursor for the next page and appends to the same list. The fields
 * shortSellingBean, pageIndex and hasMore carry state between the two calls, so loadMore requests
 * nothing until a refresh has stored a response.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundFragment;

import java.util.ArrayList;

public class FundShortSellingLoader {
    /**
     * Last response from refresh, null until one arrives; loadMore refuses to request while it is
     * null.
     */
    public ShortSellingBean shortSellingBean;
    private StockQuote quote;
    private SDPageFundFragment.FundPageAdapter adapter;
    /**
     * Backing rows for the adapter; after a refresh row 0 is an empty StockCapitalData with no
     * shortSelling, and each later row wraps one record.
     */
    ArrayList<StockCapitalData> items;
    private int pageSize = 100;
    /**
     * Number of pages loaded since the last refresh; loadMore compares it with the row count to
     * check that every requested page was filled.
     */
    private int pageIndex = 1;
    /**
     * Cleared when a response holds fewer than pageSize records, which makes loadMore end the
     * list.
     */
    boolean hasMore = true;

    public FundShortSellingLoader(ArrayList<StockCapitalData> items, StockQuote quote, SDPageFundFragment.FundPageAdapter fundPageAdapter) {
        this.items = items;
        this.quote = quote;
        this.adapter = fundPageAdapter;
    }

    public void refresh() {
        // Passes the current time as the cursor and -pageSize as the count, so the first page
        // starts from now.
        ApiSession.getHttpClient().getShortSellingData(quote.symbol, "position", System.currentTimeMillis(), -pageSize, new HttpCallback<ShortSellingBean>() {
            @Override
            public void onResponse(ShortSellingBean shortSellingBean) {
                FundShortSellingLoader.this.shortSellingBean = shortSellingBean;
                // A null or empty response keeps the old rows and leaves hasMore unchanged.
                if (shortSellingBean != null && shortSellingBean.getItems() != null && shortSellingBean.getItems().size() > 0) {
                    items.clear();
                    // Blank leading row, so the records start at index 1.
                    items.add(new StockCapitalData());
                    for (ShortSellingBean.ShortSelling px : shortSellingBean.getItems()) {
                        StockCapitalData stockCapitalData = new StockCapitalData();
                        stockCapitalData.shortSelling = px;
                        items.add(stockCapitalData);
                    }
                    adapter.setNewData(items);
                    // Example: 100 records gives 100 >= 100, so another page is assumed; 40
                    // records sets hasMore false.
                    hasMore = shortSellingBean.getItems().size() >= pageSize;
                }

                // Reset even when the response was empty, so loadMore's row check starts again
                // from one page.
                pageIndex = 1;
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }

    public void loadMore() {
        if (!hasMore) {
            adapter.loadMoreEnd(true);
            return;
        }

        // The row count must reach pageIndex * pageSize: after a refresh of 100 records there are
        // 101 rows (blank row plus 100), and 101 >= 1 * 100 lets the request go; after one more
        // full page pageIndex is 2 and 201 >= 200.
        if (shortSellingBean == null || adapter == null || adapter.getData().size() < pageIndex * pageSize) {
            if (adapter != null) {
                adapter.loadMoreEnd(true);
            }
            return;
        }

        // The last row's record supplies the cursor; it is null when the last row is the blank
        // leading row.
        ShortSellingBean.ShortSelling item = ((StockCapitalData)adapter.getData().get(adapter.getData().size()-1)).shortSelling;
        if (item == null) {
            adapter.loadMoreComplete();
            return;
        }

        // Subtracting 1 from the last timestamp keeps that record out of the next page.
        ApiSession.getHttpClient().getShortSellingData(quote.symbol, "position", item.getTimestamp() - 1, -pageSize, new HttpCallback<ShortSellingBean>() {
            @Override
            public void onResponse(ShortSellingBean shortSellingBean) {
                // Completes the loading footer before any rows are added, whatever the response
                // holds.
                adapter.loadMoreComplete();
                if (shortSellingBean != null && shortSellingBean.getItems() != null && shortSellingBean.getItems().size() > 0) {
                    for (ShortSellingBean.ShortSelling px : shortSellingBean.getItems()) {
                        StockCapitalData stockCapitalData = new StockCapitalData();
                        stockCapitalData.shortSelling = px;
                        items.add(stockCapitalData);
                    }
                    adapter.notifyDataSetChanged();
                    // pageIndex advances only when records arrived, matching the row check above.
                    pageIndex += 1;
                    hasMore = shortSellingBean.getItems().size() >= pageSize;
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                adapter.loadMoreComplete();
            }
        });
    }
}
