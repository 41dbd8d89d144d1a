/*
 * Gson bean for a friendship group with id, name and a member flag, and no setters; orderId is a
 * boxed Integer, so it stays null when absent.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FriendshipGroup implements Serializable {
    @Expose
    private int id;
    @Expose
    private boolean member;
    @Expose
    private String name;
    @Expose
    private Integer orderId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public boolean isMember() {
        return member;
    }
}
