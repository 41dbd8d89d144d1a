package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BonusReceiver implements Serializable {
    @Expose
    private double amount;
    @Expose
    private String createdAt;
    @Expose
    private User user;

    public double getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }
}
