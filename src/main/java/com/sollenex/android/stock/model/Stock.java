/*
 * Minimal identity of a security (symbol, name, type), plus a status flag, an existence mark and a
 * trace source. It can be built empty, from a symbol and optional name, or by copying identity
 * from StockQuote, StockQuoteV4 or PortfolioStock. It moves between Android components as a
 * Parcelable, and toString gives the text shown in lists.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Stock implements Parcelable {
    @Expose
    private StockStatus flag;
    @Expose
    private boolean hasExist;
    @Expose
    private String name;
    @Expose
    private String symbol;
    @Expose
    private String traceSource;
    @Expose
    private int type;

    public Stock() {
    }

    public Stock(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public Stock(String symbol) {
        this.symbol = symbol;
    }

    public StockStatus getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * The text that list adapters show for a stock, e.g. "浦发银行(SH600000)".
     */
    @Override
    public String toString() {
        return name + "(" + symbol + ")";
    }

    public String getTraceSource() {
        return traceSource;
    }

    public int getType() {
        return type;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * This constructor and the two below copy only symbol, name and type; flag, hasExist and
     * traceSource keep their defaults. A null argument throws NullPointerException.
     */
    public Stock(StockQuote quote) {
        this.symbol = quote.symbol;
        this.name = quote.name;
        this.type = quote.type;
    }

    public Stock(StockQuoteV4 quote) {
        this.symbol = quote.getSymbol();
        this.name = quote.getName();
        this.type = quote.getType();
    }

    public Stock(PortfolioStock stock) {
        this.symbol = stock.getSymbol();
        this.name = stock.getStockName();
        this.type = stock.getType();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering one side without
     * the other shifts every later value. hasExist travels as a single byte, 1 or 0.
     */
    protected Stock(Parcel in) {
        flag = (StockStatus) in.readValue(Stock.class.getClassLoader());
        hasExist = in.readByte() != 0;
        name = in.readString();
        symbol = in.readString();
        traceSource = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its kind, which lets a null flag survive the round trip.
        dest.writeValue(flag);
        dest.writeByte((byte) (hasExist ? 1 : 0));
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeString(traceSource);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild Stock objects and arrays from a Parcel.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
