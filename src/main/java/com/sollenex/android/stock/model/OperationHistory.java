package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OperationHistory implements Serializable {
    @Expose
    private Double amt;
    @Expose
    private String code_tag;
    @Expose
    private boolean date;
    @Expose
    private String name;
    @Expose
    private double percent;
    @Expose
    private String symbol;

    public Double getAmt() {
        return amt;
    }

    public String getCode_tag() {
        return code_tag;
    }

    public boolean getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public String getSymbol() {
        return symbol;
    }
}
