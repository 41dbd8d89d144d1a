/*
 * One month's group of cleared positions as read from JSON: the month label, its positions and
 * their total amount, all read-only.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ClearedPositionMonthGroup implements Serializable {
    @Expose
    private List<ClearedPosition> clearances;
    @Expose
    private String monthDate;
    /**
     * A primitive, so a total missing from the JSON reads as 0.
     */
    @Expose
    private double totalAmount;

    public List<ClearedPosition> getClearances() {
        return clearances;
    }

    public String getMonthDate() {
        return monthDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
