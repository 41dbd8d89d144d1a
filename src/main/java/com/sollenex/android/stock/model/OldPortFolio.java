/*
 * Holds one row of quote and profile data for a symbol, filled by Gson from @Expose fields and
 * read through getters. Only current, name, percentage and symbol have setters, so those four can
 * change after parsing while the rest keep their parsed values. Most numbers are primitives that
 * read 0 when the JSON omits them. The growth rates and netProfit are nullable Doubles.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OldPortFolio implements Serializable {
    @Expose
    private double amount;
    /**
     * amplitude is a float, so it carries less precision than the double fields around it.
     */
    @Expose
    private float amplitude;
    @Expose
    private double change;
    @Expose
    private double current;
    @Expose
    private double currentYearPercent;
    /**
     * The four growth rates are boxed, so an absent value reads null. Unboxing one, as arithmetic
     * on the getter result does, then throws NullPointerException.
     */
    @Expose
    private Double growthRateMonth1;
    @Expose
    private Double growthRateMonth3;
    @Expose
    private Double growthRateMonth6;
    @Expose
    private Double growthRateYear;
    @Expose
    private int hotType;
    @Expose
    private double increment;
    @Expose
    private double ipoPrice;
    @Expose
    private String ipoTime;
    @Expose
    private double marketCapital;
    @Expose
    private String name;
    @Expose
    private Double netProfit;
    /**
     * pe_ttm, priceRange, unitNetValue and ipoTime arrive as strings, so any numeric or date use
     * needs parsing by the caller.
     */
    @Expose
    private String pe_ttm;
    /**
     * percent5m and percentage are separate values, and setPercentage changes only percentage.
     */
    @Expose
    private double percent5m;
    @Expose
    private double percentage;
    @Expose
    private String priceRange;
    @Expose
    private String symbol;
    @Expose
    private double tickSize;
    @Expose
    private double turnoverRate;
    @Expose
    private String type;
    @Expose
    private String unitNetValue;
    @Expose
    private double volume;
    @Expose
    private double volumeRatio;

    public double getAmount() {
        return amount;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public double getChange() {
        return change;
    }

    public double getCurrent() {
        return current;
    }

    public double getCurrentYearPercent() {
        return currentYearPercent;
    }

    public Double getGrowthRateMonth1() {
        return growthRateMonth1;
    }

    public Double getGrowthRateMonth3() {
        return growthRateMonth3;
    }

    public Double getGrowthRateMonth6() {
        return growthRateMonth6;
    }

    public Double getGrowthRateYear() {
        return growthRateYear;
    }

    public int getHotType() {
        return hotType;
    }

    public double getIncrement() {
        return increment;
    }

    public double getIpoPrice() {
        return ipoPrice;
    }

    public String getIpoTime() {
        return ipoTime;
    }

    public double getMarketCapital() {
        return marketCapital;
    }

    public String getName() {
        return name;
    }

    public Double getNetProfit() {
        return netProfit;
    }

    public String getPe_ttm() {
        return pe_ttm;
    }

    public double getPercent5m() {
        return percent5m;
    }

    public double getPercentage() {
        return percentage;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getTickSize() {
        return tickSize;
    }

    public double getTurnoverRate() {
        return turnoverRate;
    }

    public String getType() {
        return type;
    }

    public String getUnitNetValue() {
        return unitNetValue;
    }

    public double getVolume() {
        return volume;
    }

    public double getVolumeRatio() {
        return volumeRatio;
    }

    /**
     * These setters overwrite the parsed value directly, and later Gson output of this object
     * reflects the new value.
     */
    public void setCurrent(double current) {
        this.current = current;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
