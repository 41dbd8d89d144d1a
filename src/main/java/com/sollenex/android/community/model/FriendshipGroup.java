package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FriendshipGroup implements Serializable {
    @Expose
    private long id;
    @Expose
    private boolean member;
    @Expose
    private String name;
    @Expose
    private long orderId;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getOrderId() {
        return orderId;
    }

    public boolean isMember() {
        return member;
    }
}
