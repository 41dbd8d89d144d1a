/*
 * Carries one stock's row on a profit/loss detail view: the Stock itself plus market value, cost,
 * total and accumulated profit/loss, and currency, all held as strings. It is filled through the
 * @Expose fields and moves between components as a Parcelable. The Stock is nested with
 * writeParcelable, so this record's parcel layout depends on Stock's own layout.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stock.model.Stock;

/**
 * 模拟交易 - 盈亏详情页个股数据类
 */
public class SimulateProfitDetail implements Parcelable {
    /**
     * Written and read as a nested Parcelable using Stock's class loader, so Stock must implement
     * Parcelable.
     */
    @Expose private Stock stock;
    /**
     * The monetary fields are strings, so this class does no numeric parsing or formatting;
     * callers get the values exactly as they were set.
     */
    @Expose private String marketValue; // 市值
    @Expose private String costPrice; // 成本
    @Expose private String totalIncomeBalance; // 总盈亏
    @Expose private String accumulateIncomeBalance; // 累计盈亏
    @Expose private String currency;

    /**
     * The only constructor is this protected one, so outside this package and its subclasses an
     * instance can come only from CREATOR or from reflection. Fields are read in the order
     * writeToParcel writes them.
     */
    protected SimulateProfitDetail(Parcel in) {
        stock = in.readParcelable(Stock.class.getClassLoader());
        marketValue = in.readString();
        costPrice = in.readString();
        totalIncomeBalance = in.readString();
        accumulateIncomeBalance = in.readString();
        currency = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The caller's flags are passed through to the nested Stock write. The string fields that
        // follow must stay in the order the constructor reads them.
        dest.writeParcelable(stock, flags);
        dest.writeString(marketValue);
        dest.writeString(costPrice);
        dest.writeString(totalIncomeBalance);
        dest.writeString(accumulateIncomeBalance);
        dest.writeString(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimulateProfitDetail> CREATOR = new Creator<SimulateProfitDetail>() {
        @Override
        public SimulateProfitDetail createFromParcel(Parcel in) {
            return new SimulateProfitDetail(in);
        }

        @Override
        public SimulateProfitDetail[] newArray(int size) {
            return new SimulateProfitDetail[size];
        }
    };

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getTotalIncomeBalance() {
        return totalIncomeBalance;
    }

    public void setTotalIncomeBalance(String totalIncomeBalance) {
        this.totalIncomeBalance = totalIncomeBalance;
    }

    public String getAccumulateIncomeBalance() {
        return accumulateIncomeBalance;
    }

    public void setAccumulateIncomeBalance(String accumulateIncomeBalance) {
        this.accumulateIncomeBalance = accumulateIncomeBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
