package com.sollenex.android.tactic.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stock.model.Stock;

import java.io.Serializable;
import java.util.List;

public class TacticPush implements Serializable {
    @Expose
    private long id;
    @Expose
    private String product;
    @Expose
    private int stockCount;
    @Expose
    private List<Stock> stocks;
    @Expose
    private long time;

    public long getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    public int getStockCount() {
        return stockCount;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    public long getTime() {
        return time;
    }
}
