package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimulateTransaction implements Serializable {
    @Expose
    private double amount;
    @Expose
    private String comment;
    @Expose
    private int commission;
    @Expose
    private double commissionRate;
    @Expose
    private String desc;
    @Expose
    private double price;
    @Expose
    private String section;
    @Expose
    private String sectionDate;
    @Expose
    private int shares;
    @Expose
    private String stockName;
    @Expose
    private String symbol;
    @Expose
    private int tax;
    @Expose
    private double taxRate;
    @Expose
    private long tid;
    @Expose
    private long time;
    @Expose
    private int type;
    @Expose
    private String typeName;
    @Expose
    private double unitDividend;
    @Expose
    private int unitIncreaseShares;
    @Expose
    private int unitShares;

    public SimulateTransaction() {
    }

    public SimulateTransaction(String section) {
        this.section = section;
    }

    public double getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public int getCommission() {
        return commission;
    }

    public double getCommissionRate() {
        return commissionRate;
    }

    public String getDesc() {
        return desc;
    }

    public double getPrice() {
        return price;
    }

    public String getSectionDate() {
        return sectionDate;
    }

    public int getShares() {
        return shares;
    }

    public String getStockName() {
        return stockName;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getTax() {
        return tax;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public long getTid() {
        return tid;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getUnitDividend() {
        return unitDividend;
    }

    public int getUnitIncreaseShares() {
        return unitIncreaseShares;
    }

    public int getUnitShares() {
        return unitShares;
    }
}
