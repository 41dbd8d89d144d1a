package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10MainIndicatorBean implements Serializable {
    @Expose
    public String assetLiabRatio;
    @Expose
    public String avgRoe;
    @Expose
    public String basicEps;
    @Expose
    public String bepsAnrpt;
    @Expose
    public String currency;
    @Expose
    public String dividend;
    @Expose
    public String dividendYield;
    @Expose
    public String eps_dlt;
    @Expose
    public String floatMarketCapital;
    @Expose
    public Long floatShares;
    @Expose
    public String grossSellingRate;
    @Expose
    public String marketCapital;
    @Expose
    public String nav_ps;
    @Expose
    public String navps;
    @Expose
    public String netProfitAtsopc;
    @Expose
    public String netProfitAtsopcYoy;
    @Expose
    public String netSalesRate;
    @Expose
    public String netSellingRate;
    @Expose
    public String npPerShare;
    @Expose
    public String operatingIncomeYoy;
    @Expose
    public String pb;
    @Expose
    public String pePyr;
    @Expose
    public String peTTM;
    @Expose
    public String plocyr;
    @Expose
    public String reportDate;
    @Expose
    public String roe_avg;
    @Expose
    public String totalRevenue;
    @Expose
    public Long totalShares;
    @Expose
    public String tto;
}
