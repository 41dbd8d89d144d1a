/*
 * Holds one push of a strategy product: id, time, the product, a stock count and the stock list.
 * stockCount is a field of its own, not worked out from the size of stocks.
 */
package com.sollenex.android.tactic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class TacticPush implements Serializable {
    @Expose
    private long id;
    @Expose
    private TacticProduct product;
    @Expose
    private int stockCount;
    @Expose
    private ArrayList<PushStock> stocks;
    @Expose
    private long time;

    public long getId() {
        return id;
    }

    public TacticProduct getProduct() {
        return product;
    }

    public int getStockCount() {
        return stockCount;
    }

    public ArrayList<PushStock> getStocks() {
        return stocks;
    }

    public long getTime() {
        return time;
    }
}
