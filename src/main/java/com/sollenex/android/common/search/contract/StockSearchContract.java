/*
 * Pairs a stock search presenter, which runs paged keyword searches and records a picked stock,
 * with a view that shows either the matching stocks or the stored stock history.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;

public class StockSearchContract {

    public interface StockSearchPresenter extends BasePresenter {

        void search(String keyword, int page, int count, boolean loadMore);
        void saveHistory(Stock stock);
    }

    public interface StockSearchView {

        void renderResult(String keyword, ArrayList<Stock> stocks, boolean loadMore);
        void renderHistory(ArrayList<Stock> history);
    }
}
