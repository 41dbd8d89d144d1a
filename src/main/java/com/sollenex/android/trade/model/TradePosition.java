/*
 * One holding as parsed by Gson. TradeRecordPresenterImpl reads lists of it from the holdings and
 * cleared_holdings keys and passes them to the view. Prices and balances stay strings, amounts and
 * market value are primitive doubles, and the three rates are boxed Doubles. sectionType is the
 * only field with a setter, so callers can retag a position after parsing.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradePosition implements Serializable {
    @Expose
    private String costPrice;
    /**
     * A primitive double reads 0 when the JSON omits it.
     */
    @Expose
    private double currentAmount;
    @Expose
    private String dayIncomeBalance;
    /**
     * Boxed, so a rate missing from the JSON stays null instead of 0; callers must check it before
     * unboxing, and the same holds for holdRate and incomeRate.
     */
    @Expose
    private Double dayIncomeRate;
    @Expose
    private double enableAmount;
    @Expose
    private String exchange;
    @Expose
    private String holdDays;
    @Expose
    private Double holdRate;
    @Expose
    private String incomeBalance;
    @Expose
    private Double incomeRate;
    @Expose
    private String lastPrice;
    @Expose
    private double marketValue;
    @Expose
    private int sectionType;
    @Expose
    private String sname;
    @Expose
    private String stockStatusName;
    @Expose
    private String symbol;

    public String getCostPrice() {
        return costPrice;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public String getDayIncomeBalance() {
        return dayIncomeBalance;
    }

    public Double getDayIncomeRate() {
        return dayIncomeRate;
    }

    public double getEnableAmount() {
        return enableAmount;
    }

    public String getExchange() {
        return exchange;
    }

    public String getHoldDays() {
        return holdDays;
    }

    public Double getHoldRate() {
        return holdRate;
    }

    public String getIncomeBalance() {
        return incomeBalance;
    }

    public Double getIncomeRate() {
        return incomeRate;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public int getSectionType() {
        return sectionType;
    }

    public String getSname() {
        return sname;
    }

    public String getStockStatusName() {
        return stockStatusName;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }
}
