/*
 * Loads pages of dragon-tiger records for a stock into a list of StockCapitalData rows shown by
 * the fund page adapter. refresh fetches page 1 with a page size of 10 and replaces the list,
 * while loadMore asks for the page after pageNum and appends it. pageNum and hasMore track where
 * paging stands, and toItems turns each inner list of a reply into one row.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundFragment;

import java.util.ArrayList;
import java.util.List;

public class DragonTigerListLoader {

    /**
     * This is the list that refresh clears, refills and hands to setNewData.
     */
    ArrayList<StockCapitalData> items;
    /**
     * This is the number of the last page loaded. loadMore requests pageNum + 1 and advances it
     * only after a non-empty reply.
     */
    private int pageNum = 1;
    boolean hasMore = true;
    public List<String> pageKeys = new ArrayList<>();
    private StockQuote quote;
    private SDPageFundFragment.FundPageAdapter adapter;

    public DragonTigerListLoader(ArrayList<StockCapitalData> items, StockQuote quote, SDPageFundFragment.FundPageAdapter adapter) {
        this.items = items;
        this.quote = quote;
        this.adapter = adapter;

        pageKeys.add(0 + "");
    }

    public void refresh() {
        ApiSession.getHttpClient().getFundDragonTiger(quote.symbol, 1, 10, new HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>>() {
            @Override
            public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> fundDragonTigerBeans) {
                // The list the constructor received is cleared and refilled in place rather than
                // replaced. pageNum and hasMore are reset so that paging restarts after page 1.
                items.clear();
                items.addAll(toItems(fundDragonTigerBeans));
                adapter.setNewData(items);
                pageNum = 1;
                hasMore = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
            }
        });
    }

    public void loadMore() {
        // The end of the list is shown one call late: an empty reply only sets hasMore to false,
        // and this check on the next call then tells the adapter there is no more.
        if (!hasMore) {
            adapter.loadMoreEnd(true);
            return;
        }

        ApiSession.getHttpClient().getFundDragonTiger(quote.symbol, pageNum + 1, 10, new HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>>() {
            @Override
            public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> fundDragonTigerBeans) {
                // loadMoreComplete runs first on every reply, including an empty one, so the
                // adapter's loading state is cleared either way.
                adapter.loadMoreComplete();
                if (fundDragonTigerBeans.size() > 0) {
                    adapter.addData(toItems(fundDragonTigerBeans));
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
     * Each inner list becomes one row that holds the list in dragonTiger. For example, a reply
     * with three inner lists gives three rows.
     */
    public ArrayList<StockCapitalData> toItems(ArrayList<ArrayList<FundDragonTigerBean>> fundDragonTigerBeans) {
        ArrayList<StockCapitalData> result = new ArrayList<>();

        for (ArrayList<FundDragonTigerBean> list : fundDragonTigerBeans) {
            StockCapitalData item = new StockCapitalData();
            item.dragonTiger = list;
            result.add(item);
        }
        return result;
    }

}
