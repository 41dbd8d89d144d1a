package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10IndustryCompareBean implements Serializable {
    @Expose
    private F10IndustryCompareBean.DataBean avg;
    @Expose
    private boolean indClass;
    @Expose
    private boolean indCode;
    @Expose
    private String indName;
    @Expose
    private boolean items;
    @Expose
    private boolean max;
    @Expose
    private boolean min;
    @Expose
    private boolean quoteTime;
    @Expose
    private boolean reportName;

    public F10IndustryCompareBean.DataBean getAvg() {
        return avg;
    }

    public boolean getIndClass() {
        return indClass;
    }

    public boolean getIndCode() {
        return indCode;
    }

    public String getIndName() {
        return indName;
    }

    public boolean getItems() {
        return items;
    }

    public boolean getMax() {
        return max;
    }

    public boolean getMin() {
        return min;
    }

    public boolean getQuoteTime() {
        return quoteTime;
    }

    public boolean getReportName() {
        return reportName;
    }

    public static class DataBean implements Serializable {
    }

    public static class ItemBean implements Serializable {
    }
}
