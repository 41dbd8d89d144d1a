package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Stock implements Serializable {
    @Expose
    private String flag;
    @Expose
    private boolean hasExist;
    @Expose
    private PortfolioStock i;
    @Expose
    private String name;
    @Expose
    private StockQuoteV4 quote;
    @Expose
    private String symbol;
    @Expose
    private String traceSource;
    @Expose
    private int type;

    public Stock() {
    }

    public Stock(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public Stock(StockQuoteV4 quote) {
        this.quote = quote;
    }

    public Stock(String symbol) {
        this.symbol = symbol;
    }

    public Stock(StockQuote quote) {
        // TODO quote
    }

    public Stock(PortfolioStock i) {
        this.i = i;
    }

    public String getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTraceSource() {
        return traceSource;
    }

    public int getType() {
        return type;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setType(int type) {
        this.type = type;
    }
}
