/*
 * Searches stocks by keyword and keeps a history of picked stocks in preferences. start reads the
 * saved history, then searches the stored keyword with page 1 and 15 items. An empty keyword shows
 * the history instead of searching. The view is cast both to HostLiveness, for binding the
 * request, and to StockSearchFragment, for the preferences context, so it must be both.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.search.StockSearchFragment;
import com.sollenex.android.common.search.contract.StockSearchContract;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class StockSearchPresenterImpl implements StockSearchContract.StockSearchPresenter {

    private static final String TAG = "StockSearchPresenterImpl";
    
    private String keyword;
    private long lastSearchTime;
    private StockSearchContract.StockSearchView view;
    /**
     * In-memory history with the newest entry first. It may be null until loadHistory or
     * saveHistory assigns it.
     */
    private ArrayList<Stock> stockHistory;

    public StockSearchPresenterImpl(StockSearchContract.StockSearchView view, String keyword) {
        this.view = view;
        this.keyword = keyword;
    }

    @Override
    public void search(final String keyword, final int page, final int count, final boolean loadMore) {
        Logger2.debug(TAG, "doSearch" + " keyword = " + keyword + " page = " + page + " count = " + count);
        if (TextUtils.isEmpty(keyword)) {
            view.renderHistory(stockHistory);
            return;
        }
        lastSearchTime = System.currentTimeMillis();
        
        // The current user id is sent with the search. On success, the search duration is tracked
        // with tab id "2".
        ApiSession.getOrCreateInstance().getHttpClient().searchStocks(
                keyword, page, count, UserSession.getInstance().getUserId(), new HostBoundRequest<ArrayList<Stock>>((HostLiveness)view) {
            @Override
            public void onResponse(ArrayList<Stock> response) {
                Logger2.debug(TAG, "onResponse" + " response = " + response);
                view.renderResult(keyword, response, loadMore);
                TrackEvent trackEvent = new TrackEvent(2200, 11);
                trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - lastSearchTime));
                trackEvent.addProperty("search_tab_id", "2");
                EventTracker.track(trackEvent);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A failure is only logged, with no toast, and a null list is rendered for the
                // keyword.
                Logger2.debug(TAG, "onErrorResponse" + " error = " + error);
                view.renderResult(keyword, null, loadMore);
            }
        });
    }

    public void loadHistory() {
        this.stockHistory = readHistory();
    }

    private ArrayList<Stock> readHistory() {
        String json = PrivilegePreferences.getString(((StockSearchFragment)view).getContext(), "search_stock_history", "");
        return new Gson().fromJson(json, new TypeToken<List<Stock>>(){}.getType());
    }

    @Override
    public void saveHistory(Stock stock) {
        // The list is created before the symbol check, so even a skipped stock leaves stockHistory
        // non-null.
        if (this.stockHistory == null) {
            this.stockHistory = new ArrayList<>();
        }

        // A stock with symbol "799999" is never added to or saved in the history.
        if (TextUtils.equals(stock.getSymbol(), "799999")) {
            return;
        }

        // Removes an earlier entry with the same symbol. The break right after remove ends the
        // loop before the iterator is used again, which avoids a ConcurrentModificationException.
        for (Stock _stock : this.stockHistory) {
            if (_stock.getSymbol().equals(stock.getSymbol())) {
                this.stockHistory.remove(_stock);
                break;
            }
        }
        this.stockHistory.add(0, stock);

        // At most the 20 newest entries are written as JSON under "search_stock_history". The
        // in-memory list itself keeps every entry.
        int indexEnd = stockHistory.size() > 20 ? 20 : stockHistory.size();
        String json = new Gson().toJson(stockHistory.subList(0, indexEnd), new TypeToken<List<Stock>>(){}.getType());
        PrivilegePreferences.putString(((StockSearchFragment)view).getContext(), "search_stock_history", json);
    }

    @Override
    public void stop() {

    }

    /**
     * History must load before search, because an empty keyword renders stockHistory right away.
     */
    @Override
    public void start() {
        loadHistory();
        search(this.keyword, 1, 15, false);
    }
}
