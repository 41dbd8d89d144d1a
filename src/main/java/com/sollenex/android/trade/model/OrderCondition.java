/*
 * Conditions for placing an order, read from JSON: buy unit, available amount and balance, last
 * price in RMB and the account the order may use.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderCondition implements Serializable {
    @Expose
    private int buyUnit;
    /**
     * Boxed Double, so an amount missing from the JSON stays null instead of turning into 0; the
     * balance below works the same way.
     */
    @Expose
    private Double enableAmount;
    @Expose
    private Double enableBalance;
    @Expose
    private double lastPriceRmb;
    @Expose
    private String tradableAccountId;

    public int getBuyUnit() {
        return buyUnit;
    }

    public Double getEnableAmount() {
        return enableAmount;
    }

    public Double getEnableBalance() {
        return enableBalance;
    }

    public double getLastPriceRmb() {
        return lastPriceRmb;
    }

    public String getTradableAccountId() {
        return tradableAccountId;
    }
}
