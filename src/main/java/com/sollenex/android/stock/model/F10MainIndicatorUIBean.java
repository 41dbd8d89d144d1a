package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10MainIndicatorUIBean implements Serializable {
    @Expose
    private String currency;
    @Expose
    private String floatMarketCapital;
    @Expose
    private String floatShares;
    @Expose
    private String marketCapital;
    @Expose
    private String netProfitAtsopc;
    @Expose
    private String plocyr;
    @Expose
    private String reportDate;
    @Expose
    private String totalRevenue;
    @Expose
    private String totalShares;
    @Expose
    private String tto;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFloatMarketCapital(String floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public void setFloatShares(String floatShares) {
        this.floatShares = floatShares;
    }

    public void setMarketCapital(String marketCapital) {
        this.marketCapital = marketCapital;
    }

    public void setNetProfitAtsopc(String netProfitAtsopc) {
        this.netProfitAtsopc = netProfitAtsopc;
    }

    public void setPlocyr(String plocyr) {
        this.plocyr = plocyr;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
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
