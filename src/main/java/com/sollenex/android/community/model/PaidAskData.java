/*
 * A read-only record that Gson fills with an amount as a double, together with the id and name of
 * the user it belongs to.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PaidAskData implements Serializable {
    @Expose
    private double amount;
    @Expose
    private long userId;
    @Expose
    private String userName;

    public double getAmount() {
        return amount;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
