/*
 * Holds one forecast year's EPS, PB, PE and ROE as Gson reads them. The figures are boxed Double,
 * so a figure missing from the data stays null and callers must check it before unboxing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockReportEarning implements Serializable {
    @Expose
    private Double eps;
    @Expose
    private String forecastYear;
    @Expose
    private Double pb;
    @Expose
    private Double pe;
    @Expose
    private Double roe;

    public Double getEps() {
        return eps;
    }

    public String getForecastYear() {
        return forecastYear;
    }

    public Double getPb() {
        return pb;
    }

    public Double getPe() {
        return pe;
    }

    public Double getRoe() {
        return roe;
    }
}
