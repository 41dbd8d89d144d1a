/*
 * Pairs an industry-comparison view with a stock presenter. The view receives the list of
 * comparison rows together with the company's own row, plus either a name or a comparison bean.
 * The presenter declares start and stop, selection handlers for a stock or a comparison entry, and
 * loads of industry comparison data by quote and of industry finance data by symbol and industry
 * code.
 */
package com.sollenex.android.stock.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.stock.IndustryCompareData;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public interface StockContract {

    interface IndustryCompareView {

        void showData(List<IndustryCompareData> data,IndustryCompareData companyData,String name);
        /**
         * Unlike showData, the rows here are column titles and the values arrive in one comparison
         * bean.
         */
        void showNewData(List<IndustryCompareData> dataTitle,IndustryCompareData companyData,F10IndustryCompareBean value);
    }

    interface StockPresenter extends BasePresenter {

        void start();

        void stop();

        void onStockSelected(StockQuote stockId);

        void onCompareSelected(String title, String value);

        void loadIndustryCompare(StockQuote stockQuote);

        void loadIndustryFinance(String symbol, String indCode);
    }
}
