/*
 * One open order as returned by getTradeOrders and parsed by Gson, with every field as a string.
 * TradeRecordPresenterImpl.cancelOrder sends its orderNo and xoid, so these two fields are what
 * identify the order in a cancel request.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TrustDeed implements Serializable {
    @Expose
    private String amount;
    @Expose
    private String orderNo;
    @Expose
    private String price;
    @Expose
    private String scode;
    @Expose
    private String sname;
    @Expose
    private String symbol;
    @Expose
    private String xoid;

    public String getAmount() {
        return amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public String getScode() {
        return scode;
    }

    public String getSname() {
        return sname;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getXoid() {
        return xoid;
    }
}
