/*
 * Declares the presenter and view pair for an order form tied to a trade account. The presenter
 * receives events through its on-methods (price, percentage, volume, stock code, quote, tradable
 * info and account), loads stock detail and tradable info, and submits. The view receives
 * formatted price and amount text, the balance with its OrderCondition, an available-amount hint,
 * step sizes and an account switch by symbol, and returns the typed price.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

public interface OrderFormContract {

    interface OrderFormPresenter extends BasePresenter {

        void onPause();

        void onDestroy();


        void onPriceChanged(double price);


        void onPercentSelected(int percent);

        void onQuoteLoaded(StockQuote quote);

        void onTradableInfoLoaded(TradableStockInfo tradableStockInfo);

        void onPriceEntered(String s);

        void onAccountSelected(TradeAccount account);

        /**
         * Takes the HKTradeableAccount type nested in TradeAccount rather than a TradeAccount
         * itself, so it is a separate entry point from onAccountSelected.
         */
        void onHkAccountSelected(TradeAccount.HKTradeableAccount account);

        void onStockCodeChanged(String symbol);

        void onVolumeChanged(int volume);

        void loadStockDetail();

        boolean isAccountValid();

        void clearOrderForm();

        void loadTradableInfo();

        void submitOrderForm();

        void refreshQuoteData();

        void refreshAccountBalance();
    }

    interface OrderFormView {

        void setOrderPriceText(String price);

        void setOrderAmountText(String amount);

        void setAccountBalanceInfo(OrderCondition orderCondition, double balance);

        void setEnableAmountHint(Double availableAmount);

        void setPriceAndAmountStep(double priceStep, double amountStep);

        void autoChangeHKAccount(String symbol);

        String getOrderPriceText();
    }
}
