/*
 * Fills the short-selling row at index 0 of the item list with two record lists in its
 * shortSellingList: deals at position 0 and positions at position 1. loadDeals clears that row and
 * fetches the newest deals. Only after a non-empty deal reply does loadPositions fetch the newest
 * positions. loadMoreDeals and loadMorePositions each take the timestamp of the last record in
 * their list, step back one, and append the next batch. A list of cursors already requested stops
 * the same cursor from being sent twice while its request is pending or after it has succeeded.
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

public class ShortSellingLoader {

    ArrayList<StockCapitalData> items;
    private int pageNum = 1;
    boolean hasMore = true;
    private StockQuote quote;
    private SDPageFundFragment.FundPageAdapter adapter;
    private int pageSize = 100;
    public ShortSellingBean dealBean;
    public ShortSellingBean positionBean;
    /**
     * These hold the cursors already requested for deals and for positions. loadDeals clears both,
     * and a failed request removes its own cursor.
     */
    private ArrayList<Long> dealTimestamps = new ArrayList<>();
    private ArrayList<Long> positionTimestamps = new ArrayList<>();

    public ShortSellingLoader(ArrayList<StockCapitalData> items, StockQuote quote, SDPageFundFragment.FundPageAdapter adapter) {
        this.items = items;
        this.quote = quote;
        this.adapter = adapter;
    }

    /**
     * Precondition: items holds at least one row whose shortSellingList is not null. The row is
     * marked loaded before the request returns.
     */
    public void loadDeals() {
        dealTimestamps.clear();
        positionTimestamps.clear();
        items.get(0).loaded = true;
        ApiSession.getHttpClient().getShortSelling(quote.symbol, "deal", System.currentTimeMillis(), -pageSize, new HttpCallback<ShortSellingBean>() {
            @Override
            public void onResponse(ShortSellingBean shortSellingBean) {
                if (shortSellingBean != null && shortSellingBean.getItems() != null && shortSellingBean.getItems().size() > 0) {
                    // The list is cleared only when the reply has records, so an empty or failed
                    // reply keeps the old data. Deals go in at index 0 before positions are
                    // requested, which is what lets loadPositions insert at index 1.
                    items.get(0).shortSellingList.clear();
                    dealBean = shortSellingBean;
                    items.get(0).shortSellingList.add(0, shortSellingBean.getItems());
                    adapter.notifyDataSetChanged();
                    // Positions are fetched only after deals succeed, so an empty deal reply means
                    // positions are not loaded either.
                    loadPositions();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    private void loadPositions() {
        ApiSession.getHttpClient().getShortSelling(quote.symbol, "position", System.currentTimeMillis(), -pageSize, new HttpCallback<ShortSellingBean>() {
            @Override
            public void onResponse(ShortSellingBean shortSellingBean) {
                if (shortSellingBean != null && shortSellingBean.getItems() != null && shortSellingBean.getItems().size() > 0) {
                    positionBean = shortSellingBean;
                    // Inserting at index 1 relies on index 0 already holding deals, which
                    // loadDeals ensures by calling this method only after adding them.
                    items.get(0).shortSellingList.add(1, shortSellingBean.getItems());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    public void loadMoreDeals() {
        if (adapter == null || adapter.getData() == null || adapter.getData().size() <= 0) {
            return;
        }

        // This reads the first adapter row, which is where the deal and position lists are kept.
        StockCapitalData item = (StockCapitalData) adapter.getData().get(0);
        final ArrayList<ArrayList<ShortSellingBean.ShortSelling>> shortSellingList = item.shortSellingList;
        if (shortSellingList.get(0) != null && shortSellingList.get(0).size() > 0 && shortSellingList.get(0).get(shortSellingList.get(0).size() - 1) != null) {
            ShortSellingBean.ShortSelling shortSelling = shortSellingList.get(0).get(shortSellingList.get(0).size() - 1);
            final Long timestamp = shortSelling.getTimestamp();
            // If the cursor is already in dealTimestamps, its request is pending or done, and
            // nothing is sent. For a last record at timestamp 1000, the request cursor is 999.
            if (timestamp != null && !dealTimestamps.contains(timestamp)) {
                dealTimestamps.add(timestamp);
                ApiSession.getHttpClient().getShortSelling(quote.symbol, "deal", timestamp - 1, -pageSize, new HttpCallback<ShortSellingBean>() {
                    @Override
                    public void onResponse(ShortSellingBean shortSellingBean) {
                        if (shortSellingBean != null && shortSellingBean.getItems() != null && shortSellingBean.getItems().size() > 0) {
                            ArrayList<ShortSellingBean.ShortSelling> shortSellings = shortSellingBean.getItems();
                            // A batch whose records all equal (by equals) ones already in the list
                            // is dropped. A batch with any new record is appended whole, including
                            // any records that are already present.
                            if (!shortSellingList.get(0).containsAll(shortSellings)) {
                                shortSellingList.get(0).addAll(shortSellings);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // Removing the cursor on failure lets the next call retry it.
                        dealTimestamps.remove(timestamp);
                    }
                });
            }
        }
    }

    /**
     * This mirrors loadMoreDeals for the position list at index 1, which exists only after
     * loadPositions has added it.
     */
    public void loadMorePositions() {
        if (adapter == null || adapter.getData() == null || adapter.getData().size() <= 0) {
            return;
        }

        StockCapitalData item = (StockCapitalData) adapter.getData().get(0);
        final ArrayList<ArrayList<ShortSellingBean.ShortSelling>> shortSellingList = item.shortSellingList;
        if (shortSellingList.get(1) != null && shortSellingList.get(1).size() > 0 && shortSellingList.get(1).get(shortSellingList.get(1).size() - 1) != null) {
            ShortSellingBean.ShortSelling shortSelling = shortSellingList.get(1).get(shortSellingList.get(1).size() - 1);
            final Long timestamp = shortSelling.getTimestamp();
            if (timestamp != null && !positionTimestamps.contains(timestamp)) {
                positionTimestamps.add(timestamp);
                ApiSession.getHttpClient().getShortSelling(quote.symbol, "position", timestamp - 1, -pageSize, new HttpCallback<ShortSellingBean>() {
                    @Override
                    public void onResponse(ShortSellingBean shortSellingBean) {
                        if (shortSellingBean != null && shortSellingBean.getItems() != null && shortSellingBean.getItems().size() > 0) {
                            ArrayList<ShortSellingBean.ShortSelling> shortSellings = shortSellingBean.getItems();
                            if (!shortSellingList.get(1).containsAll(shortSellings)) {
                                shortSellingList.get(1).addAll(shortSellings);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        positionTimestamps.remove(timestamp);
                    }
                });
            }
        }
    }
}
