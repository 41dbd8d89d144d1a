package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10MainIndicatorBean implements Serializable {
    @Expose
    public Double assetLiabRatio;
    @Expose
    public Double avgRoe;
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
    public Double floatMarketCapital;
    @Expose
    public Long floatShares;
    @Expose
    public Double grossSellingRate;
    @Expose
    public Double marketCapital;
    @Expose
    public String nav_ps;
    @Expose
    public String navps;
    @Expose
    public Double netProfitAtsopc;
    @Expose
    public Double netProfitAtsopcYoy;
    @Expose
    public Double netSalesRate;
    @Expose
    public Double netSellingRate;
    @Expose
    public String npPerShare;
    @Expose
    public Double operatingIncomeYoy;
    @Expose
    public String pb;
    @Expose
    public String pePyr;
    @Expose
    public String peTTM;
    @Expose
    public Double plocyr;
    @Expose
    public String reportDate;
    @Expose
    public Double roe_avg;
    @Expose
    public Double totalRevenue;
    @Expose
    public Long totalShares;
    @Expose
    public Double tto;
}
