/*
 * Loads shareholding records for a stock in pages of 100 into StockCapitalData rows placed after a
 * blank header row. refresh requests records from the current time and replaces the list. loadMore
 * uses the timestamp of the last row as the cursor for the next request and appends the result.
 * hasMore stays true only while a reply fills a whole page, and holding keeps the last refresh
 * reply.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;

import java.util.ArrayList;

public class ShareHoldingLoader {

    /**
     * This is set on every refresh reply, even a null one. loadMore refuses to page while it is
     * null.
     */
    public ShareHoldingBean holding;
    ArrayList<StockCapitalData> items;
    private int pageNum = 1;
    boolean hasMore = true;
    StockQuote quote;
    private int pageSize = 100;
    BaseQuickAdapter adapter;

    public ShareHoldingLoader(ArrayList<StockCapitalData> items, StockQuote quote, BaseQuickAdapter adapter) {
        this.items = items;
        this.quote = quote;
        this.adapter = adapter;
    }

    public void refresh() {
        // The request passes the current time as the cursor and -pageSize as the count.
        ApiSession.getHttpClient().getShareHolding(quote.symbol, System.currentTimeMillis(), -pageSize, new HttpCallback<ShareHoldingBean>() {
            @Override
            public void onResponse(ShareHoldingBean shareHoldingBean) {
                holding = shareHoldingBean;
                // Only a reply with records replaces the list. An empty reply leaves the old rows
                // and hasMore as they were, though pageNum is still reset.
                if (shareHoldingBean != null && shareHoldingBean.getItems() != null && shareHoldingBean.getItems().size() > 0) {
                    items.clear();
                    // 增加一个空数据项
                    StockCapitalData header = new StockCapitalData();
                    items.add(header);

                    for (ShareHoldingBean.ShareHolding shareHolding : shareHoldingBean.getItems()) {
                        StockCapitalData item = new StockCapitalData();
                        item.shareHolding = shareHolding;
                        items.add(item);
                    }
                    adapter.setNewData(items);
                    // A full page means more may follow: 100 records set hasMore to true, and 99
                    // set it to false.
                    hasMore = (shareHoldingBean.getItems().size() >= pageSize);
                }
                pageNum = 1;
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    public void loadMore() {
        if (!hasMore) {
            adapter.loadMoreEnd(true);
            return;
        }

        // Paging stops when the list is shorter than pageNum full pages, or when holding or
        // adapter is null. For example, with pageNum 1, a first reply of 100 records plus the
        // header gives 101 rows, so paging goes on. The operands are joined with the
        // non-short-circuit |, so the adapter != null guard inside the last operand is what keeps
        // that operand from reading a null adapter.
        if (holding == null | adapter == null | (adapter != null && adapter.getData().size() < pageNum * pageSize)) {
            if (adapter != null) {
                adapter.loadMoreEnd(true);
            }
            return;
        }

        // The last row's timestamp becomes the cursor for the next page. The header row has no
        // shareHolding, so when it is the last row the method returns without sending a request.
        StockCapitalData lastItem = (StockCapitalData) adapter.getData().get(adapter.getData().size() - 1);
        ShareHoldingBean.ShareHolding shareHolding = lastItem.shareHolding;

        if (shareHolding == null) {
            return;
        }

        ApiSession.getHttpClient().getShareHolding(quote.symbol, shareHolding.getTimestamp(), -pageSize, new HttpCallback<ShareHoldingBean>() {
            @Override
            public void onResponse(ShareHoldingBean shareHoldingBean) {
                adapter.loadMoreComplete();
                if (shareHoldingBean != null && shareHoldingBean.getItems() != null && shareHoldingBean.getItems().size() > 0) {
                    // New rows are added to items, the list that refresh passed to setNewData, and
                    // then notifyDataSetChanged is called.
                    for (ShareHoldingBean.ShareHolding shareHolding : shareHoldingBean.getItems()) {
                        StockCapitalData item = new StockCapitalData();
                        item.shareHolding = shareHolding;
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    pageNum++;
                    hasMore = shareHoldingBean.getItems().size() >= pageSize;
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                adapter.loadMoreComplete();
            }
        });
    }


}
