/*
 * A read-only stock suggestion with price figures, a reason, an icon and identifying fields, all
 * filled by Gson. hasExist is the one field with a setter, so callers can change it after parsing.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RecommendStock implements Serializable {
    @Expose
    private double change;
    @Expose
    private String code;
    @Expose
    private double current;
    @Expose
    private boolean hasExist;
    @Expose
    private String icon;
    @Expose
    private String name;
    /**
     * The percentage arrives as text, while change and current are doubles. Nothing here converts
     * between them.
     */
    @Expose
    private String percentage;
    @Expose
    private String recommendReason;
    @Expose
    private long stockId;
    @Expose
    private String symbol;
    @Expose
    private String type;

    public double getChange() {
        return change;
    }

    public String getCode() {
        return code;
    }

    public double getCurrent() {
        return current;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public long getStockId() {
        return stockId;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getType() {
        return type;
    }

    /**
     * The getter uses the is-prefix form for the boolean field hasExist. Gson maps the field, not
     * this method name.
     */
    public boolean isHasExist() {
        return hasExist;
    }

    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }
}
