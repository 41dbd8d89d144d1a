/*
 * Holds the main indicators as display strings, with one field for each value of
 * F10MainIndicatorBean, filled through setters one at a time. Everything is a String, so rounding,
 * units or a placeholder for a missing number must be applied before the setter is called. The
 * type has setters only. Its values can be read out through Gson on its @Expose fields or through
 * Java serialization.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10MainIndicatorUIBean implements Serializable {
    @Expose
    private String assetLiabRatio;
    @Expose
    private String avgRoe;
    @Expose
    private String basicEps;
    @Expose
    private String bepsAnrpt;
    @Expose
    private String currency;
    @Expose
    private String dividend;
    @Expose
    private String dividendYield;
    /**
     * Some names are camelCase forms of the raw bean's snake_case keys, such as epsDlt for eps_dlt
     * and roeAvg for roe_avg. JSON written from this class therefore uses different keys than the
     * raw JSON.
     */
    @Expose
    private String epsDlt;
    @Expose
    private String floatMarketCapital;
    @Expose
    private String floatShares;
    @Expose
    private String grossSellingRate;
    @Expose
    private String marketCapital;
    /**
     * navUsPs and navps are separate fields, and setting one leaves the other untouched.
     */
    @Expose
    private String navUsPs;
    @Expose
    private String navps;
    @Expose
    private String netProfitAtsopc;
    @Expose
    private String netProfitAtsopcYoy;
    @Expose
    private String netSalesRate;
    @Expose
    private String netSellingRate;
    @Expose
    private String npPerShare;
    @Expose
    private String operatingIncomeYoy;
    @Expose
    private String pb;
    @Expose
    private String pePyr;
    @Expose
    private String peTTM;
    @Expose
    private String plocyr;
    @Expose
    private String reportDate;
    /**
     * roeAvg and avgRoe are independent fields, each with its own setter, matching the two keys of
     * the raw bean.
     */
    @Expose
    private String roeAvg;
    @Expose
    private String totalRevenue;
    @Expose
    private String totalShares;
    @Expose
    private String tto;

    /**
     * Each setter stores the given string as is, with no trimming or validation. Passing null
     * clears the field, and Gson then omits it from output unless the Gson instance is built to
     * serialize nulls.
     */
    public void setAssetLiabRatio(String assetLiabRatio) {
        this.assetLiabRatio = assetLiabRatio;
    }

    public void setAvgRoe(String avgRoe) {
        this.avgRoe = avgRoe;
    }

    public void setBasicEps(String basicEps) {
        this.basicEps = basicEps;
    }

    public void setBepsAnrpt(String bepsAnrpt) {
        this.bepsAnrpt = bepsAnrpt;
    }

    /**
     * currency is set apart from the amounts, so a formatted amount string carries no currency
     * unless the caller put one into it.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDividend(String dividend) {
        this.dividend = dividend;
    }

    public void setDividendYield(String dividendYield) {
        this.dividendYield = dividendYield;
    }

    public void setEpsDlt(String epsDlt) {
        this.epsDlt = epsDlt;
    }

    public void setFloatMarketCapital(String floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public void setFloatShares(String floatShares) {
        this.floatShares = floatShares;
    }

    public void setGrossSellingRate(String grossSellingRate) {
        this.grossSellingRate = grossSellingRate;
    }

    public void setMarketCapital(String marketCapital) {
        this.marketCapital = marketCapital;
    }

    public void setNavUsPs(String navUsPs) {
        this.navUsPs = navUsPs;
    }

    public void setNavps(String navps) {
        this.navps = navps;
    }

    public void setNetProfitAtsopc(String netProfitAtsopc) {
        this.netProfitAtsopc = netProfitAtsopc;
    }

    public void setNetProfitAtsopcYoy(String netProfitAtsopcYoy) {
        this.netProfitAtsopcYoy = netProfitAtsopcYoy;
    }

    public void setNetSalesRate(String netSalesRate) {
        this.netSalesRate = netSalesRate;
    }

    public void setNetSellingRate(String netSellingRate) {
        this.netSellingRate = netSellingRate;
    }

    public void setNpPerShare(String npPerShare) {
        this.npPerShare = npPerShare;
    }

    public void setOperatingIncomeYoy(String operatingIncomeYoy) {
        this.operatingIncomeYoy = operatingIncomeYoy;
    }

    public void setPb(String pb) {
        this.pb = pb;
    }

    public void setPePyr(String pePyr) {
        this.pePyr = pePyr;
    }

    public void setPeTTM(String peTTM) {
        this.peTTM = peTTM;
    }

    public void setPlocyr(String plocyr) {
        this.plocyr = plocyr;
    }

    /**
     * reportDate is a free-form string here, and nothing in this class checks its format.
     */
    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setRoeAvg(String roeAvg) {
        this.roeAvg = roeAvg;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public void setTotalShares(String totalShares) {
        this.totalShares = totalShares;
    }

    public void setTto(String tto) {
        this.tto = tto;
    }
}
