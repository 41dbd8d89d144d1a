/*
 * Holds an amount, a user id and a state string that Gson fills. State is the only field with a
 * setter, so callers can update it after parsing.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PaidMention implements Serializable {
    @Expose
    private double amount;
    @Expose
    private String state;
    @Expose
    private long userId;

    public double getAmount() {
        return amount;
    }

    public String getState() {
        return state;
    }

    public long getUserId() {
        return userId;
    }

    public void setState(String state) {
        this.state = state;
    }
}
