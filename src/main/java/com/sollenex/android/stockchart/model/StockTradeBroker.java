/*
 * Brokers for one symbol at a given level and side, as Gson fills them from JSON. The list of
 * BrokerTradeItem holds one broker string per entry, and itemTotal is carried alongside it. Every
 * field is @Expose, so a Gson that skips unexposed fields still maps them all.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StockTradeBroker implements Serializable {
    @Expose
    private int itemTotal;
    @Expose
    private int level;
    @Expose
    private int side;
    @Expose
    private String symbol;
    /**
     * Gson leaves this null when the JSON has no tradeItems, so callers of getTradeItems should
     * expect null as well as an empty list.
     */
    @Expose
    private List<StockTradeBroker.BrokerTradeItem> tradeItems;

    public int getLevel() {
        return level;
    }

    public int getSide() {
        return side;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<StockTradeBroker.BrokerTradeItem> getTradeItems() {
        return tradeItems;
    }

    public void setItemTotal(int itemTotal) {
        this.itemTotal = itemTotal;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTradeItems(List<StockTradeBroker.BrokerTradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }

    /**
     * Declared static so Gson can build each item without an enclosing StockTradeBroker instance.
     */
    public static class BrokerTradeItem implements Serializable {
        @Expose
        private String broker;

        public String getBroker() {
            return broker;
        }

        public void setBroker(String broker) {
            this.broker = broker;
        }
    }
}
