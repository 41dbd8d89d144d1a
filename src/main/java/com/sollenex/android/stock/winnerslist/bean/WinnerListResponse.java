/*
 * Holds one list response: the date, net buy, buy and sell totals, a description, three counts and
 * the per-stock rows. The fragment passes items to its table and the whole object to the
 * activity's summary. Fields carry Gson's @Expose, so a Gson instance built to require it reads
 * only these fields.
 */
package com.sollenex.android.stock.winnerslist.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class WinnerListResponse {
    @Expose
    public long date;
    @Expose
    public double netBuyTotal;
    @Expose
    public double buyTotal;
    @Expose
    public double sellTotal;
    @Expose
    public String desc;
    @Expose
    public int size;
    @Expose
    public int orgSize;
    @Expose
    public int idleSize;
    /**
     * May be null; setData treats null the same as an empty list and shows the empty view.
     */
    @Expose
    public List<WinnerListSymbolData> items;


    public long getDate() {
        return date;
    }

    public double getNetBuyTotal() {
        return netBuyTotal;
    }

    public double getBuyTotal() {
        return buyTotal;
    }

    public double getSellTotal() {
        return sellTotal;
    }

    public String getDesc() {
        return desc;
    }

    public int getSize() {
        return size;
    }

    public int getOrgSize() {
        return orgSize;
    }

    public int getIdleSize() {
        return idleSize;
    }

    public List<WinnerListSymbolData> getItems() {
        return items;
    }
}
