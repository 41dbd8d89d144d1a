/*
 * Describes one closed stock position: its identifiers, holding days, profit and rate, open and
 * clearance dates, fees and totals as strings, plus a list of month groups of statements. Gson
 * fills the exposed fields from JSON, and the Parcelable methods let the summary pass between
 * Android components. writeToParcel and the protected constructor move eleven fields in the same
 * order, and CREATOR wraps that constructor. The detail list is not part of the parcel, so an
 * instance rebuilt from a parcel has detail set to null.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ClearedPosition implements Parcelable {

    @Expose
    private String stockCode;

    @Expose
    private String symbol;

    @Expose
    private String stockName;
    @Expose
    private int holdDays;
    @Expose
    private double profit;
    @Expose
    private double profitRate;
    @Expose
    private String clearanceDate;
    @Expose
    private String openDate;
    @Expose
    private String matchedFee;
    @Expose
    private String costTotalAmount;
    @Expose
    private String incomeTotalAmount;

    /**
     * Per-month breakdown of the statements behind this position; getDetail returns the held list
     * itself, so changes made through it show in this object.
     */
    @Expose
    private List<ClearedPositionStatementMonthGroup> detail;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public int getHoldDays() {
        return holdDays;
    }

    public void setHoldDays(int holdDays) {
        this.holdDays = holdDays;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public double getProfitRate() {
        return profitRate;
    }

    public void setProfitRate(double profitRate) {
        this.profitRate = profitRate;
    }

    public String getClearanceDate() {
        return clearanceDate;
    }

    public void setClearanceDate(String clearanceDate) {
        this.clearanceDate = clearanceDate;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getMatchedFee() {
        return matchedFee;
    }

    public void setMatchedFee(String matchedFee) {
        this.matchedFee = matchedFee;
    }

    public String getCostTotalAmount() {
        return costTotalAmount;
    }

    public void setCostTotalAmount(String costTotalAmount) {
        this.costTotalAmount = costTotalAmount;
    }

    public String getIncomeTotalAmount() {
        return incomeTotalAmount;
    }

    public void setIncomeTotalAmount(String incomeTotalAmount) {
        this.incomeTotalAmount = incomeTotalAmount;
    }

    public List<ClearedPositionStatementMonthGroup> getDetail() {
        return detail;
    }

    public void setDetail(List<ClearedPositionStatementMonthGroup> detail) {
        this.detail = detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The writes follow the field order read by the constructor below: three strings, an int,
        // two doubles, then five strings; changing one side without the other shifts every later
        // value.
        parcel.writeString(this.stockCode);
        parcel.writeString(this.symbol);
        parcel.writeString(this.stockName);
        parcel.writeInt(this.holdDays);
        parcel.writeDouble(this.profit);
        parcel.writeDouble(this.profitRate);
        parcel.writeString(this.clearanceDate);
        parcel.writeString(this.openDate);
        parcel.writeString(this.matchedFee);
        parcel.writeString(this.costTotalAmount);
        parcel.writeString(this.incomeTotalAmount);
    }

    /**
     * The only declared constructor, so the class has no no-arg constructor; it is protected, so
     * subclasses can also build from a parcel.
     */
    protected ClearedPosition(Parcel in) {
        this.stockCode = in.readString();
        this.symbol = in.readString();
        this.stockName = in.readString();
        this.holdDays = in.readInt();
        this.profit = in.readDouble();
        this.profitRate = in.readDouble();
        this.clearanceDate = in.readString();
        this.openDate = in.readString();
        this.matchedFee = in.readString();
        this.costTotalAmount = in.readString();
        this.incomeTotalAmount = in.readString();
    }

    /**
     * Turns parcels back into instances through the protected constructor and sizes arrays for
     * typed array reads.
     */
    public static final Parcelable.Creator<ClearedPosition> CREATOR = new Parcelable.Creator<ClearedPosition>() {
        @Override
        public ClearedPosition createFromParcel(Parcel source) {
            return new ClearedPosition(source);
        }

        @Override
        public ClearedPosition[] newArray(int size) {
            return new ClearedPosition[size];
        }
    };
}
