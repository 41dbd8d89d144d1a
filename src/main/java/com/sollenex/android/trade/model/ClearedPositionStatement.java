/*
 * One statement line of a cleared position, filled by Gson: business name, matched price, amount
 * and quantity, commission, trade date, a reminder text and a type code, all read-only.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ClearedPositionStatement implements Serializable {
    @Expose
    private String bizName;
    @Expose
    private String commission;
    /**
     * Money values are kept as text as received, while quantity and type are ints that read as 0
     * when absent.
     */
    @Expose
    private String matchedAmount;
    @Expose
    private String matchedPrice;
    @Expose
    private int matchedQuantity;
    @Expose
    private String remindContent;
    @Expose
    private String tradeDate;
    @Expose
    private int type;

    public String getBizName() {
        return bizName;
    }

    public String getCommission() {
        return commission;
    }

    public String getMatchedAmount() {
        return matchedAmount;
    }

    public String getMatchedPrice() {
        return matchedPrice;
    }

    public int getMatchedQuantity() {
        return matchedQuantity;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public int getType() {
        return type;
    }
}
