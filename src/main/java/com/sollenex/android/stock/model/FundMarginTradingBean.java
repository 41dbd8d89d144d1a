/*
 * Holds a margin-trading series for one index. The top level carries the index name and an
 * inclusion date, and a list of per-day rows carries index close, percentages, balances and buy
 * amounts. Gson fills the fields by reflection, and only the list's key is renamed.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FundMarginTradingBean implements Serializable {
    @Expose
    public String index_name;
    @Expose
    public Long inclusion_date;
    /**
     * The JSON key here is "items". The Java name marginTradingItemList can be renamed freely, but
     * the annotation value must match the feed.
     */
    @Expose
    @SerializedName("items")
    public ArrayList<FundMarginTradingItem> marginTradingItemList;

    public static class FundMarginTradingItem implements Serializable {
        @Expose
        public Double index_close;
        @Expose
        public Double index_percent;
        @Expose
        public Double margin_trading_amt_balance;
        @Expose
        public Double margin_trading_amt_balance_percent;
        @Expose
        public Double margin_trading_balance;
        @Expose
        public Double margin_trading_buy_amt;
        @Expose
        public Double margin_trading_buy_amt_percent;
        @Expose
        public Double margin_trading_net_buy_amt;
        @Expose
        public Double margin_trading_net_buy_amt_percent;
        @Expose
        public Double short_selling_amt_balance;
        @Expose
        public Long td_date;
    }
}
