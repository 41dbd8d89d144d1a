package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InterestStock implements Serializable {
    @Expose
    private String arg1;
    @Expose
    private int arg2;
    @Expose
    private String arg3;
    @Expose
    private double arg4;
    @Expose
    private String arg5;
    @Expose
    private String name;
    @Expose
    private double percent;
    @Expose
    private String reason;
    @Expose
    private boolean selected;
    @Expose
    private String symbol;

    public InterestStock() {
    }

    public InterestStock(String symbol, String arg1, int arg2, String arg3, double arg4, String arg5) {
        this.symbol = symbol;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public String getReason() {
        return reason;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
