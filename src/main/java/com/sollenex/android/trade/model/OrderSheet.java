/*
 * Result of placing an order as read from JSON: the order id as text and a numeric xoid.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderSheet implements Serializable {
    @Expose
    private String orderId;
    @Expose
    private long xoid;

    public String getOrderId() {
        return orderId;
    }

    public long getXoid() {
        return xoid;
    }
}
