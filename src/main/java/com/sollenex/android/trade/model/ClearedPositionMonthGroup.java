package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ClearedPositionMonthGroup implements Serializable {
    @Expose
    private String clearances;
    @Expose
    private String monthDate;
    @Expose
    private double totalAmount;

    public String getClearances() {
        return clearances;
    }

    public String getMonthDate() {
        return monthDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
