/*
 * Gson-mapped, Serializable quote for a stock listed on both sides: a name and symbol, a Hong Kong
 * name, a price and a percent change for the Cn and the Hk side, and a premium. It has getters
 * only, so its values come from deserialization.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AHStockQuote implements Serializable {
    @Expose
    private double currentCn;
    @Expose
    private double currentHk;
    @Expose
    private String name;
    @Expose
    private String nameHk;
    @Expose
    private double percentCn;
    @Expose
    private double percentHk;
    /**
     * Stored as received; nothing here derives it from the two prices.
     */
    @Expose
    private double premium;
    @Expose
    private String symbol;

    public double getCurrentCn() {
        return currentCn;
    }

    public double getCurrentHk() {
        return currentHk;
    }

    public String getName() {
        return name;
    }

    public String getNameHk() {
        return nameHk;
    }

    public double getPercentCn() {
        return percentCn;
    }

    public double getPercentHk() {
        return percentHk;
    }

    public double getPremium() {
        return premium;
    }

    public String getSymbol() {
        return symbol;
    }
}
