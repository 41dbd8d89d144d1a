/*
 * One simulated fund transfer as read from JSON: amount, market, tid, timestamp and a direction
 * code, all read-only.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimulateTransferRecord implements Serializable {
    @Expose
    private double amount;
    @Expose
    private SimulateMarket market;
    @Expose
    private long tid;
    @Expose
    private long timestamp;
    /**
     * An int code for the direction; when the JSON omits it, it reads as 0.
     */
    @Expose
    private int transferDirection;

    public double getAmount() {
        return amount;
    }

    public SimulateMarket getMarket() {
        return market;
    }

    public long getTid() {
        return tid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTransferDirection() {
        return transferDirection;
    }
}
