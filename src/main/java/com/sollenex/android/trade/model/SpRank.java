package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

import java.io.Serializable;

public class SpRank implements Serializable {
    @Expose
    private String name;
    @Expose
    private double rate;
    @Expose
    private String symbol;
    @Expose
    private User user;

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }

    public String getSymbol() {
        return symbol;
    }

    public User getUser() {
        return user;
    }
}
