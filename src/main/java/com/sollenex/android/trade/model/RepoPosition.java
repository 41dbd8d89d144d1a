/*
 * One repo position as read from JSON, mostly as text: cost, market value, income, rates, holding
 * and retrievable days and the name.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RepoPosition implements Serializable {
    @Expose
    private String costBalance;
    @Expose
    private String enableDay;
    @Expose
    private String holdDays;
    /**
     * Boxed, so a missing rate stays null rather than 0.
     */
    @Expose
    private Double holdRate;
    @Expose
    private String itemIncome;
    @Expose
    private String itemRate;
    @Expose
    private String marketValue;
    @Expose
    private String retrievableDay;
    /**
     * The only field with a setter, so a list can tag each position with its section after
     * parsing.
     */
    @Expose
    private int sectionType;
    @Expose
    private String sname;

    public String getCostBalance() {
        return costBalance;
    }

    public String getEnableDay() {
        return enableDay;
    }

    public String getHoldDays() {
        return holdDays;
    }

    public Double getHoldRate() {
        return holdRate;
    }

    public String getItemIncome() {
        return itemIncome;
    }

    public String getItemRate() {
        return itemRate;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public String getRetrievableDay() {
        return retrievableDay;
    }

    public int getSectionType() {
        return sectionType;
    }

    public String getSname() {
        return sname;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }
}
