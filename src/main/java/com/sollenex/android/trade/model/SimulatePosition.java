/*
 * Holds one stock's simulated holding: name and symbol, shares, current price, holding and diluted
 * cost, market value, accumulated, floating and same-day floating profit/loss amounts and rates,
 * open and liquidation times, and currency. Fields marked @Expose are filled from or written to
 * JSON, and the whole record travels between components as a Parcelable, including nested inside
 * SimulateMarketPosition's list. Its natural order from compareTo puts the latest openTime first
 * and breaks ties by name in reverse. SimulateMarketPosition sorts its list with its own
 * comparator and does not use compareTo.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * 模拟交易 - 单个股票持仓数据类
 */
public class SimulatePosition implements Parcelable, Comparable<SimulatePosition> {

    @Expose private double accumAmount; // 累计盈亏
    @Expose private double accumRate; // 累计盈亏率
    @Expose private double current; // 当前价格
    @Expose private double dayFloatAmount; // 当日浮动盈亏
    @Expose private double dayFloatRate; // 当日浮动盈亏率
    @Expose private double dilutedCost; // 单位摊薄成本
    @Expose private double floatAmount; // 浮动盈亏
    @Expose private double floatRate; // 浮动盈亏率
    @Expose private double holdCost; // 持仓成本
    @Expose private long liquidationTime; // 该股清仓时间
    @Expose private double marketValue; // 市值
    @Expose private String name; // 股票简称
    /**
     * Key for compareTo and for the default open-time order in SimulateMarketPosition.
     */
    @Expose private long openTime; // 该股初次买入时间
    @Expose private double shares; // 持仓股票数
    @Expose private String symbol; // 模拟成交股票代码
    @Expose private String currency;

    public SimulatePosition() {
    }

    /**
     * Reads in writeToParcel's order, which is not the declaration order: the two strings, then
     * thirteen doubles, then liquidationTime and openTime, then currency. Any field added must be
     * placed in the same position in both methods.
     */
    protected SimulatePosition(Parcel in) {
        name = in.readString();
        symbol = in.readString();
        marketValue = in.readDouble();
        shares = in.readDouble();
        current = in.readDouble();
        holdCost = in.readDouble();
        dilutedCost = in.readDouble();
        accumAmount = in.readDouble();
        accumRate = in.readDouble();
        floatAmount = in.readDouble();
        floatRate = in.readDouble();
        dayFloatAmount = in.readDouble();
        dayFloatRate = in.readDouble();
        liquidationTime = in.readLong();
        openTime = in.readLong();
        currency = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public double getShares() {
        return shares;
    }

    public void setShares(double shares) {
        this.shares = shares;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getHoldCost() {
        return holdCost;
    }

    public void setHoldCost(double holdCost) {
        this.holdCost = holdCost;
    }

    public double getDilutedCost() {
        return dilutedCost;
    }

    public void setDilutedCost(double dilutedCost) {
        this.dilutedCost = dilutedCost;
    }

    public double getAccumAmount() {
        return accumAmount;
    }

    public void setAccumAmount(double accumAmount) {
        this.accumAmount = accumAmount;
    }

    public double getAccumRate() {
        return accumRate;
    }

    public void setAccumRate(double accumRate) {
        this.accumRate = accumRate;
    }

    public double getFloatAmount() {
        return floatAmount;
    }

    public void setFloatAmount(double floatAmount) {
        this.floatAmount = floatAmount;
    }

    public double getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(double floatRate) {
        this.floatRate = floatRate;
    }

    public double getDayFloatAmount() {
        return dayFloatAmount;
    }

    public void setDayFloatAmount(double dayFloatAmount) {
        this.dayFloatAmount = dayFloatAmount;
    }

    public double getDayFloatRate() {
        return dayFloatRate;
    }

    public void setDayFloatRate(double dayFloatRate) {
        this.dayFloatRate = dayFloatRate;
    }

    public long getLiquidationTime() {
        return liquidationTime;
    }

    public void setLiquidationTime(long liquidationTime) {
        this.liquidationTime = liquidationTime;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Because SimulateMarketPosition embeds these records through writeList, changing this layout
     * also changes the bytes of that parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeDouble(marketValue);
        dest.writeDouble(shares);
        dest.writeDouble(current);
        dest.writeDouble(holdCost);
        dest.writeDouble(dilutedCost);
        dest.writeDouble(accumAmount);
        dest.writeDouble(accumRate);
        dest.writeDouble(floatAmount);
        dest.writeDouble(floatRate);
        dest.writeDouble(dayFloatAmount);
        dest.writeDouble(dayFloatRate);
        dest.writeLong(liquidationTime);
        dest.writeLong(openTime);
        dest.writeString(currency);
    }

    public static final Creator<SimulatePosition> CREATOR = new Creator<SimulatePosition>() {
        @Override
        public SimulatePosition createFromParcel(Parcel in) {
            return new SimulatePosition(in);
        }

        @Override
        public SimulatePosition[] newArray(int size) {
            return new SimulatePosition[size];
        }
    };

    /**
     * Sorts newer positions first. For example, openTime 1000 against another of 3000 gives 2000,
     * which is positive, so this one comes after the other. Equal times compare names with the
     * operands reversed, which gives descending name order.
     */
    @Override
    public int compareTo(@NonNull SimulatePosition another) {
        // The long difference is held as a double and then cast to int for the result.
        double compareValue = another.openTime - this.openTime;
        if (compareValue != 0) {
            return (int) compareValue;
        }
        else {
            return another.getName().compareTo(this.getName());
        }
    }
}
