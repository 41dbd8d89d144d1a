/*
 * Holds one stock of a push: symbol, name, description, trigger price, comment count and status
 * id, each with a getter only. The field names match the JSON keys Gson fills.
 */
package com.sollenex.android.tactic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PushStock implements Serializable {
    @Expose
    private int commentCount;
    @Expose
    private String description;
    @Expose
    private String name;
    @Expose
    private long statusId;
    @Expose
    private String symbol;
    @Expose
    private double triggerPrice;

    public int getCommentCount() {
        return commentCount;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public long getStatusId() {
        return statusId;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getTriggerPrice() {
        return triggerPrice;
    }
}
