package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Interval implements Serializable {
    @Expose
    public int end;
    @Expose
    private double high;
    @Expose
    private double low;
    @Expose
    public int start;

    public Interval() {
    }

    public Interval(double low, double high) {
        this.low = low;
        this.high = high;
    }
}
