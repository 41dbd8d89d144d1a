/*
 * Holds a quote together with long and short margin terms for one symbol, read from JSON. Unlike
 * MarginFinance, the margin rates here are primitive doubles, so an absent key reads as 0.0. Only
 * percent, symbol, name and src are reference types that can be null.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class MarginInfo {
    @Expose
    private double chg;
    @Expose
    private double current;
    /**
     * percent is a String while chg and current are doubles, so comparing or sorting by percent
     * needs parsing first.
     */
    @Expose
    private String percent;
    @Expose
    private double longMaintenanceMargin;
    @Expose
    private double longInitialMargin;
    @Expose
    private double overnightMargin;
    @Expose
    private double shortFeeRate;
    @Expose
    private double shortMargin;
    @Expose
    private double shortOvernightMargin;
    @Expose
    private double shortMaintenanceMargin;
    @Expose
    private String symbol;
    /**
     * A long here, where MarginFinance holds the same-named value as a double. A JSON value with a
     * fractional part will not parse into this field.
     */
    @Expose
    private long shortAvailable;
    @Expose
    private String name;
    /**
     * Starts at -1 and keeps that value when the JSON omits type, because Gson builds the object
     * through the implicit no-arg constructor, which runs this initializer.
     */
    @Expose
    private int type = -1;

    public double getShortMaintenanceMargin() {
        return shortMaintenanceMargin;
    }

    public void setShortMaintenanceMargin(double shortMaintenanceMargin) {
        this.shortMaintenanceMargin = shortMaintenanceMargin;
    }

    public double getShortOvernightMargin() {
        return shortOvernightMargin;
    }

    public void setShortOvernightMargin(double shortOvernightMargin) {
        this.shortOvernightMargin = shortOvernightMargin;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLongInitialMargin() {
        return longInitialMargin;
    }

    public void setLongInitialMargin(double longInitialMargin) {
        this.longInitialMargin = longInitialMargin;
    }

    public double getOvernightMargin() {
        return overnightMargin;
    }

    public void setOvernightMargin(double overnightMargin) {
        this.overnightMargin = overnightMargin;
    }

    public double getLongMaintenanceMargin() {
        return longMaintenanceMargin;
    }

    public void setLongMaintenanceMargin(double longMaintenanceMargin) {
        this.longMaintenanceMargin = longMaintenanceMargin;
    }

    public double getChg() {
        return chg;
    }

    public void setChg(double chg) {
        this.chg = chg;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getShortMargin() {
        return shortMargin;
    }

    public void setShortMargin(double shortMargin) {
        this.shortMargin = shortMargin;
    }

    /**
     * Declared in the middle of the class but mapped like the other exposed fields, since
     * declaration position has no effect on Gson mapping.
     */
    @Expose
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public long getShortAvailable() {
        return shortAvailable;
    }

    public void setShortAvailable(long shortAvailable) {
        this.shortAvailable = shortAvailable;
    }

    public double getShortFeeRate() {
        return shortFeeRate;
    }

    public void setShortFeeRate(double shortFeeRate) {
        this.shortFeeRate = shortFeeRate;
    }

    private boolean delay;

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public boolean isDelay() {
        return delay;
    }
}
