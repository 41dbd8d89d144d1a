/*
 * One executed trade as parsed by Gson into the transaction map of TradeRecordResult. Every field
 * is kept as a string, including the amount, price, balance, time and timestamp, so any number or
 * date parsing is left to the code that shows it. Nothing can be changed once it is parsed.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Transaction implements Serializable {
    @Expose
    private String action;
    @Expose
    private String businessBalance;
    @Expose
    private String camount;
    @Expose
    private String costPriceCurrency;
    @Expose
    private String cprice;
    @Expose
    private String ctime;
    /**
     * ctime and ctimestamp arrive as two separate strings, and neither is derived from the other
     * here.
     */
    @Expose
    private String ctimestamp;
    @Expose
    private String sname;
    @Expose
    private String symbol;
    @Expose
    private String tradeName;

    public String getAction() {
        return action;
    }

    public String getBusinessBalance() {
        return businessBalance;
    }

    public String getCamount() {
        return camount;
    }

    public String getCostPriceCurrency() {
        return costPriceCurrency;
    }

    public String getCprice() {
        return cprice;
    }

    public String getCtime() {
        return ctime;
    }

    public String getCtimestamp() {
        return ctimestamp;
    }

    public String getSname() {
        return sname;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTradeName() {
        return tradeName;
    }
}
