package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockReportEarning implements Serializable {
    @Expose
    private String eps;
    @Expose
    private String forecastYear;
    @Expose
    private String pb;
    @Expose
    private String pe;
    @Expose
    private String roe;

    public String getEps() {
        return eps;
    }

    public String getForecastYear() {
        return forecastYear;
    }

    public String getPb() {
        return pb;
    }

    public String getPe() {
        return pe;
    }

    public String getRoe() {
        return roe;
    }
}
