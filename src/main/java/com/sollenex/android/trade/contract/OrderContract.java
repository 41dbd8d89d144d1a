/*
 * Declares the presenter and view pair for an order form. The presenter loads a stock, takes a
 * typed price and a quantity percentage, checks and submits the order, and can reset it. It drives
 * the view through show and setter calls, and reads the typed price back with getPriceText.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.stock.model.Stock;

public interface OrderContract {

    interface OrderPresenter extends BasePresenter {

        void onPause();

        void onDestroy();

        void refreshQuote();

        /**
         * 查询交易账户余额
         */
        void refreshBalance();

        void setQuantityPercent(int percent);

        void setPriceInput(String s);

        /**
         * Declared per side, so one presenter can check both buy and sell, with true meaning buy.
         */
        boolean checkSubmittable(boolean isBuy);

        void submitOrder();

        void loadStock(Stock stock);

        void resetOrder();
    }


    interface OrderView {

        /**
         * 可用金额
         */
        void showAvailableAmount(double amount);

        /**
         * 设置价格和金额步长
         */
        void setPriceAndAmountStep(double priceStep, double amountStep);

        void showQuantityHint(int quantity, String amount);

        void showPrice(String qtyPercentStr);

        void showQuantity(int qty);

        void showAmount(String amount);

        void showStockName(String stockName);

        void setSubmitEnabled(boolean enabled);

        String getPriceText();

        void clearInputs();

    }
}
