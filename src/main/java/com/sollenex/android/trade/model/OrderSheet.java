package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderSheet implements Serializable {
    @Expose
    private boolean orderId;
    @Expose
    private long xoid;

    public boolean getOrderId() {
        return orderId;
    }

    public long getXoid() {
        return xoid;
    }
}
