/*
 * One trade of a symbol, with its price, volume, side, level and timestamp, read and written by
 * Gson through the @Expose fields and Serializable so it can be passed between components.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Fields missing from the JSON keep Java defaults: 0 for the numbers and null for symbol.
 */
public class StockTradeDetail implements Serializable {
    @Expose
    private int level;
    @Expose
    private double price;
    @Expose
    private int side;
    @Expose
    private String symbol;
    @Expose
    private long timestamp;
    @Expose
    private float volume;

    public double getPrice() {
        return price;
    }

    public int getSide() {
        return side;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getVolume() {
        return volume;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
