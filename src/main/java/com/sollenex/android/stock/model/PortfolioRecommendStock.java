/*
 * Read-only record of one recommended holding, with its name, symbol, type, percent weight and
 * reason, each marked for Gson with @Expose and read through a getter that has no matching setter.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PortfolioRecommendStock implements Serializable {
    @Expose
    private String name;
    @Expose
    private Double percent;
    @Expose
    private String reason;
    @Expose
    private String symbol;
    @Expose
    private String type;

    public String getName() {
        return name;
    }

    public Double getPercent() {
        return percent;
    }

    public String getReason() {
        return reason;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getType() {
        return type;
    }
}
