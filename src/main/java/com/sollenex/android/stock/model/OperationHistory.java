package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OperationHistory implements Serializable {
    @Expose
    private String amt;
    @Expose
    private String code_tag;
    @Expose
    private boolean date;
    @Expose
    private String name;
    @Expose
    private String percent;
    @Expose
    private String symbol;

    public String getAmt() {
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

    public String getPercent() {
        return percent;
    }

    public String getSymbol() {
        return symbol;
    }
}
