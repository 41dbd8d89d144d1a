/*
 * Pairs a stock quote with its trade details, read from the JSON keys stock and trade and passed
 * between Android components as a Parcelable. Both parts are nested Parcelables, written and read
 * in the same order: stock first, then trade.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.stock.model.StockQuote;

public class TradableStockInfo implements Parcelable {
    @Expose
    @SerializedName("stock")
    private StockQuote stock;
    @Expose
    @SerializedName("trade")
    private TradeInfo trade;

    public TradableStockInfo() {
    }

    protected TradableStockInfo(Parcel in) {
        // Each read passes the class loader of the expected type so the nested class can be found
        // when unparceling; these reads must stay in the same order as the writes in
        // writeToParcel.
        stock = in.readParcelable(StockQuote.class.getClassLoader());
        trade = in.readParcelable(TradeInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the object's data, so a null field is
        // written as a marker and comes back as null.
        dest.writeParcelable(stock, flags);
        dest.writeParcelable(trade, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TradableStockInfo> CREATOR = new Creator<TradableStockInfo>() {
        @Override
        public TradableStockInfo createFromParcel(Parcel in) {
            return new TradableStockInfo(in);
        }

        @Override
        public TradableStockInfo[] newArray(int size) {
            return new TradableStockInfo[size];
        }
    };

    public TradeInfo getTrade() {
        return trade;
    }

    public void setTrade(TradeInfo trade) {
        this.trade = trade;
    }

    public StockQuote getStock() {
        return stock;
    }

    public void setStock(StockQuote stock) {
        this.stock = stock;
    }
}
