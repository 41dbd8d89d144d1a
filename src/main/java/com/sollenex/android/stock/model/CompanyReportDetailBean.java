/*
 * Describes one company report entry for a symbol, filled from JSON by Gson: report type and date,
 * lower and upper profit and profit-percentage bounds, revenue and profit with their Yoy values,
 * per-share and return figures, an appointment date, a remaining-day count and an annual label.
 * Boxed Double fields stay null when absent, while the long and int fields read 0.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompanyReportDetailBean  implements Parcelable {
    @Expose
    private String symbol;

    @Expose
    private String name;

    @Expose
    private String reportType;

    /**
     * Primitive long, so a missing key gives 0 rather than null and callers cannot tell a missing
     * date from a stored 0.
     */
    @Expose
    private long reportDate;


    @Expose
    @SerializedName("fore_net_profit_chg_dl")
    private Double profitPercentFloor;

    @Expose
    @SerializedName("fore_net_profit_chg_ul")
    private Double profitPercentCeil;

    @Expose
    @SerializedName("fore_net_profit_dl")
    private Double profitFloor;

    @Expose
    @SerializedName("net_profit_amt_ul_fore")
    private Double profitCeil;


    /**
     * Double fields stay null when their key is absent, so display code must check before unboxing
     * or formatting them.
     */
    @Expose
    private Double revenue;

    @Expose
    private Double revenueYoy;
    /**
     * 归属于母公司所有者的净利润
     */
    @Expose
    @SerializedName("net_profit_atsopc")
    private Double profit;
    @Expose
    @SerializedName("net_profit_yoy")
    private Double profitYoy;
    /**
     * 基本每股收益
     */
    @Expose
    @SerializedName("basic_eps")
    private Double eps;
    /**
     * 归属于母公司股东的每股净资产
     */
    @Expose
    @SerializedName("net_profit_per_share")
    private Double assetPs;
    /**
     * 净资产收益率(加权)
     */
    @Expose
    @SerializedName("wgt_avg_roe")
    private Double roe;


    /**
     * appointmentDate and remainDay are primitives and read 0 when absent; nothing here derives
     * remainDay from appointmentDate, and both are stored as received.
     */
    @Expose
    private long appointmentDate;

    @Expose
    private int remainDay;

    /**
     * reportAnnual is a separate String from reportType and reportDate; no field in this class is
     * computed from another.
     */
    @Expose
    private String reportAnnual;


    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public long getReportDate() {
        return reportDate;
    }

    public void setReportDate(long reportDate) {
        this.reportDate = reportDate;
    }

    /**
     * Getters hand back the boxed value as stored, which may be null.
     */
    public Double getProfitPercentFloor() {
        return profitPercentFloor;
    }

    public void setProfitPercentFloor(Double profitPercentFloor) {
        this.profitPercentFloor = profitPercentFloor;
    }

    public Double getProfitPercentCeil() {
        return profitPercentCeil;
    }

    public void setProfitPercentCeil(Double profitPercentCeil) {
        this.profitPercentCeil = profitPercentCeil;
    }

    public Double getProfitFloor() {
        return profitFloor;
    }

    public void setProfitFloor(Double profitFloor) {
        this.profitFloor = profitFloor;
    }

    public Double getProfitCeil() {
        return profitCeil;
    }

    public void setProfitCeil(Double profitCeil) {
        this.profitCeil = profitCeil;
    }

    public Double getRevenue() {
        return revenue;
    }

    public void setRevenue(Double revenue) {
        this.revenue = revenue;
    }

    public Double getRevenueYoy() {
        return revenueYoy;
    }

    public void setRevenueYoy(Double revenueYoy) {
        this.revenueYoy = revenueYoy;
    }

    public Double getProfit() {
        return profit;
    }

    public void setProfit(Double profit) {
        this.profit = profit;
    }

    public Double getProfitYoy() {
        return profitYoy;
    }

    public void setProfitYoy(Double profitYoy) {
        this.profitYoy = profitYoy;
    }

    public Double getEps() {
        return eps;
    }

    public void setEps(Double eps) {
        this.eps = eps;
    }

    public Double getAssetPs() {
        return assetPs;
    }

    public void setAssetPs(Double assetPs) {
        this.assetPs = assetPs;
    }

    public Double getRoe() {
        return roe;
    }

    public void setRoe(Double roe) {
        this.roe = roe;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(long appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public void setRemainDay(int remainDay) {
        this.remainDay = remainDay;
    }

    public String getReportAnnual() {
        return reportAnnual;
    }

    public void setReportAnnual(String reportAnnual) {
        this.reportAnnual = reportAnnual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Creator<CompanyReportDetailBean> CREATOR=new Creator<CompanyReportDetailBean>() {
        @Override
        public CompanyReportDetailBean createFromParcel(Parcel parcel) {
            return null;
        }

        @Override
        public CompanyReportDetailBean[] newArray(int i) {
            return new CompanyReportDetailBean[i];
        }
    };
}
