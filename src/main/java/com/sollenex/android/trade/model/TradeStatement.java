/*
 * Holds one statement record, with Gson-marked fields for the stock code and name, account, price
 * and amount, action, timestamp and several fee and balance values. Each field has a plain getter
 * and setter that takes any value, including null for strings, with no checks. The only logic is
 * compareTo, which orders records by timestamp with the newest first, so Collections.sort or
 * List.sort on a list of them gives a newest-first listing. Unlike the Parcelable models next to
 * it, this class has no Parcel support.
 */
package com.sollenex.android.trade.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class TradeStatement implements Comparable<TradeStatement> {

    @Expose
    private String oid;
    @Expose
    private String stockAccount;
    @Expose
    private String scode;
    @Expose
    private String sname;
    @Expose
    private String etype;
    @Expose
    private double cprice;
    /**
     * camount is an int while the price, fee and balance fields are doubles, so it holds whole
     * numbers only.
     */
    @Expose
    private int camount;
    @Expose
    private String action;
    @Expose
    private String bizName;
    /**
     * compareTo reads only this field. This class does not fix its unit; only the relative order
     * of values matters for sorting.
     */
    @Expose
    private long timestamp;
    @Expose
    private double businessBalance;
    @Expose
    private double stampDuty;
    /**
     * occurDate is a separate string and plays no part in ordering; sorting uses timestamp alone.
     */
    @Expose
    private String occurDate;
    @Expose
    private double commissionFees;
    @Expose
    private double occurBalance;
    @Expose
    private double postAmount;
    @Expose
    private double postBalance;
    @Expose
    private double transferFees;
    @Expose
    private String pos;
    @Expose
    private String costPriceCurrency;

    /**
     * 成交均价 币种
     */
    public String getCostPriceCurrency() {
        return costPriceCurrency;
    }

    public void setCostPriceCurrency(String costPriceCurrency) {
        this.costPriceCurrency = costPriceCurrency;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getStockAccount() {
        return stockAccount;
    }

    public void setStockAccount(String stockAccount) {
        this.stockAccount = stockAccount;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public double getCprice() {
        return cprice;
    }

    public void setCprice(double cprice) {
        this.cprice = cprice;
    }

    public int getCamount() {
        return camount;
    }

    public void setCamount(int camount) {
        this.camount = camount;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOccurDate() {
        return occurDate;
    }


    public void setOccurDate(String occurDate) {
        this.occurDate = occurDate;
    }

    public double getOccurBalance() {
        return occurBalance;
    }

    public void setOccurBalance(double occurBalance) {
        this.occurBalance = occurBalance;
    }

    public double getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(double postAmount) {
        this.postAmount = postAmount;
    }

    public double getPostBalance() {
        return postBalance;
    }

    public void setPostBalance(double postBalance) {
        this.postBalance = postBalance;
    }


    public double getBusinessBalance() {
        return businessBalance;
    }

    public void setBusinessBalance(double businessBalance) {
        this.businessBalance = businessBalance;
    }

    public double getCommissionFees() {
        return commissionFees;
    }

    public void setCommissionFees(double commissionFees) {
        this.commissionFees = commissionFees;
    }

    public double getStampDuty() {
        return stampDuty;
    }

    public void setStampDuty(double stampDuty) {
        this.stampDuty = stampDuty;
    }

    public double getTransferFees() {
        return transferFees;
    }

    public void setTransferFees(double transferFees) {
        this.transferFees = transferFees;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    /**
     * Orders by timestamp, descending, so sorting a list puts the most recent statement first.
     * Example: timestamps 200 and 100 give -1 for the 200 record, placing it before 100. Equal
     * timestamps return 0.
     */
    @Override
    public int compareTo(@NonNull TradeStatement another) {
        // The longs are compared directly rather than subtracted and cast to int, because a large
        // difference would overflow the int and could flip the sign. another must not be null,
        // since getTimestamp is called on it. Two different records with equal timestamps return
        // 0, so a TreeSet or TreeMap would keep only one of them.
        if (this.timestamp > another.getTimestamp()) {
            return -1;
        } else if (this.timestamp < another.getTimestamp()) {
            return 1;
        } else {
            return 0;
        }
    }
}
