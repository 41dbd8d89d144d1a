/*
 * Holds one point of a capital history series, filled by Gson and read through getters. Every
 * field is primitive, so a key missing from the JSON leaves the value at 0 rather than null.
 * Callers cannot tell an absent amount, close, percent, large, medium, small or timestamp from a
 * real zero.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CapitalHistoryItem implements Serializable {
    @Expose
    private double amount;
    @Expose
    private double close;
    @Expose
    private double large;
    @Expose
    private double medium;
    @Expose
    private double percent;
    @Expose
    private double small;
    @Expose
    private long timestamp;

    public double getAmount() {
        return amount;
    }

    public double getClose() {
        return close;
    }

    public double getLarge() {
        return large;
    }

    public double getMedium() {
        return medium;
    }

    public double getPercent() {
        return percent;
    }

    public double getSmall() {
        return small;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
