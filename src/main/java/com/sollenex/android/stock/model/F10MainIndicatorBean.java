/*
 * Raw main-indicator record parsed by Gson. Each numeric field is a nullable Double, so an absent
 * key reads as null, while currency and reportDate stay strings. Callers read and write the public
 * fields directly, since there are no accessors.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10MainIndicatorBean implements Serializable {
    @Expose
    public Double assetLiabRatio;
    @Expose
    public Double avgRoe;
    @Expose
    public Double basicEps;
    @Expose
    public Double bepsAnrpt;
    @Expose
    public String currency;
    @Expose
    public Double dividend;
    @Expose
    public Double dividendYield;
    @Expose
    public Double eps_dlt;
    @Expose
    public Double floatMarketCapital;
    @Expose
    public Double floatShares;
    @Expose
    public Double grossSellingRate;
    @Expose
    public Double marketCapital;
    /**
     * nav_ps and navps are distinct JSON keys mapped to separate fields, as are avgRoe and
     * roe_avg. Gson fills each only from its exact name.
     */
    @Expose
    public Double nav_ps;
    @Expose
    public Double navps;
    @Expose
    public Double netProfitAtsopc;
    @Expose
    public Double netProfitAtsopcYoy;
    @Expose
    public Double netSalesRate;
    @Expose
    public Double netSellingRate;
    @Expose
    public Double npPerShare;
    @Expose
    public Double operatingIncomeYoy;
    @Expose
    public Double pb;
    @Expose
    public Double pePyr;
    @Expose
    public Double peTTM;
    @Expose
    public Double plocyr;
    @Expose
    public String reportDate;
    @Expose
    public Double roe_avg;
    @Expose
    public Double totalRevenue;
    @Expose
    public Double totalShares;
    @Expose
    public Double tto;
}
