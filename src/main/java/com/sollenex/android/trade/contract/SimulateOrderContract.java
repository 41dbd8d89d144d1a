/*
 * Declares the presenter and view pair for a simulated order form. The presenter takes stock,
 * account, price, percentage, order type and date input, refreshes the last price, builds a
 * SimulationOrderParamsObj and submits it. The view shows quotes, commission and tax, the buy
 * price, date, stock and order type, toggles the submit button, reports success text and hides
 * loading.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;

public interface SimulateOrderContract {

    interface SimulateOrderPresenter extends BasePresenter{

        void onPause();

        void onDestroy();

        void onPriceInput(double price);

        void onPercentSelected(int percent);

        void onStockSelected(Stock stock);

        void onStockSelectedAndRefresh(Stock stock, boolean refreshPrice);


        void onAccountSelected(SimulateAccount account);

        void onStockCodeInput(String stockCode);

        void submitSimulateOrder();

        void onOrderTypeSelected(String type);

        void refreshLastPrice();


        void onDateSelected(String date);

        /**
         * These two accessors let callers read the presenter's current stock code and
         * SimulateAccount without holding that state themselves.
         */
        String getStockCode();

        SimulateAccount getCurrentAccount();

        void resetSimulateForm();


        SimulationOrderParamsObj buildOrderParams();

        void loadDefaultStock();
    }

    interface SimulateOrderView{

        void clearAllInfo();

        void refreshLastestPrice(StockQuote quotes);

        void updateCommissionAndTaxMenu(StockQuote quotes);

        void refreshBuyPrice(String price);

        void refreshAfterJoinSplitHoldShareCount(double i);

        void setSubmitBtnEnable(boolean b);

        void refreshDate(String date);

        void submitSuccess(String text);

        void refreshStock(String code);

        void refreshOrderType(String defaultSimulateOrderType);

        void hideLoading();
    }
}
