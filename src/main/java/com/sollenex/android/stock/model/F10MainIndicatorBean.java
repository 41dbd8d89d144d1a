package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10MainIndicatorBean implements Serializable {
    @Expose
    public Double assetLiabRatio;
    @Expose
    public Double avgRoe;
    @Expose
    public double basicEps;
    @Expose
    public double bepsAnrpt;
    @Expose
    public String currency;
    @Expose
    public double dividend;
    @Expose
    public double dividendYield;
    @Expose
    public double eps_dlt;
    @Expose
    public String floatMarketCapital;
    @Expose
    public Long floatShares;
    @Expose
    public Double grossSellingRate;
    @Expose
    public String marketCapital;
    @Expose
    public double nav_ps;
    @Expose
    public double navps;
    @Expose
    public String netProfitAtsopc;
    @Expose
    public Double netProfitAtsopcYoy;
    @Expose
    public Double netSalesRate;
    @Expose
    public Double netSellingRate;
    @Expose
    public double npPerShare;
    @Expose
    public Double operatingIncomeYoy;
    @Expose
    public double pb;
    @Expose
    public double pePyr;
    @Expose
    public double peTTM;
    @Expose
    public String plocyr;
    @Expose
    public String reportDate;
    @Expose
    public Double roe_avg;
    @Expose
    public String totalRevenue;
    @Expose
    public Long totalShares;
    @Expose
    public String tto;
}
