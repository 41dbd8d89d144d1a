/*
 * One simulated-trading record as read from JSON: the stock, type, shares, price, amount,
 * commission and tax with their rates, dividend and bonus-share units, time and text notes. All
 * twenty fields cross a Parcel in one fixed order, written in writeToParcel and read back in the
 * Parcel constructor.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class SimulateTransaction implements Parcelable {
    @Expose
    private double amount;
    @Expose
    private String comment;
    /**
     * Commission and tax are ints while their rates are doubles, so the amounts arrive already
     * rounded.
     */
    @Expose
    private int commission;
    @Expose
    private double commissionRate;
    @Expose
    private String desc;
    @Expose
    private double price;
    /**
     * Has no getter; it is set only through the one-argument constructor or a parcel.
     */
    @Expose
    private String section;
    @Expose
    private String sectionDate;
    @Expose
    private int shares;
    @Expose
    private String stockName;
    @Expose
    private String symbol;
    @Expose
    private int tax;
    @Expose
    private double taxRate;
    @Expose
    private long tid;
    @Expose
    private long time;
    @Expose
    private int type;
    @Expose
    private String typeName;
    @Expose
    private double unitDividend;
    @Expose
    private int unitIncreaseShares;
    @Expose
    private int unitShares;

    public SimulateTransaction() {
    }

    /**
     * Builds a record that carries only a section label and leaves every other field at its Java
     * default.
     */
    public SimulateTransaction(String section) {
        this.section = section;
    }

    public double getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public int getCommission() {
        return commission;
    }

    public double getCommissionRate() {
        return commissionRate;
    }

    public String getDesc() {
        return desc;
    }

    public double getPrice() {
        return price;
    }

    public String getSectionDate() {
        return sectionDate;
    }

    public int getShares() {
        return shares;
    }

    public String getStockName() {
        return stockName;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getTax() {
        return tax;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public long getTid() {
        return tid;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getUnitDividend() {
        return unitDividend;
    }

    public int getUnitIncreaseShares() {
        return unitIncreaseShares;
    }

    public int getUnitShares() {
        return unitShares;
    }

    protected SimulateTransaction(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a single mismatch shifts
        // every later value, for example reading a double where a String was written.
        amount = in.readDouble();
        comment = in.readString();
        commission = in.readInt();
        commissionRate = in.readDouble();
        desc = in.readString();
        price = in.readDouble();
        section = in.readString();
        sectionDate = in.readString();
        shares = in.readInt();
        stockName = in.readString();
        symbol = in.readString();
        tax = in.readInt();
        taxRate = in.readDouble();
        tid = in.readLong();
        time = in.readLong();
        type = in.readInt();
        typeName = in.readString();
        unitDividend = in.readDouble();
        unitIncreaseShares = in.readInt();
        unitShares = in.readInt();
    }

    /**
     * Twenty writes, one per field, matching the constructor's reads one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(comment);
        dest.writeInt(commission);
        dest.writeDouble(commissionRate);
        dest.writeString(desc);
        dest.writeDouble(price);
        dest.writeString(section);
        dest.writeString(sectionDate);
        dest.writeInt(shares);
        dest.writeString(stockName);
        dest.writeString(symbol);
        dest.writeInt(tax);
        dest.writeDouble(taxRate);
        dest.writeLong(tid);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(typeName);
        dest.writeDouble(unitDividend);
        dest.writeInt(unitIncreaseShares);
        dest.writeInt(unitShares);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Bundles and Intents rebuild a record from its parcel.
     */
    public static final Creator<SimulateTransaction> CREATOR = new Creator<SimulateTransaction>() {
        @Override
        public SimulateTransaction createFromParcel(Parcel in) {
            return new SimulateTransaction(in);
        }

        @Override
        public SimulateTransaction[] newArray(int size) {
            return new SimulateTransaction[size];
        }
    };
}
