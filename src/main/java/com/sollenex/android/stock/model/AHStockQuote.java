package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AHStockQuote implements Serializable {
    @Expose
    private String currentCn;
    @Expose
    private String currentHk;
    @Expose
    private String nameHk;
    @Expose
    private String percentCn;
    @Expose
    private String percentHk;
    @Expose
    private String premium;

    public String getCurrentCn() {
        return currentCn;
    }

    public String getCurrentHk() {
        return currentHk;
    }

    public String getNameHk() {
        return nameHk;
    }

    public String getPercentCn() {
        return percentCn;
    }

    public String getPercentHk() {
        return percentHk;
    }

    public String getPremium() {
        return premium;
    }
}
