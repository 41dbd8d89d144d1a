/*
 * Holds one fee amount as a Parcelable so it can be passed between Android components, with the
 * field marked for Gson through @Expose. The Parcel constructor and writeToParcel read and write
 * that single double, so both must change together.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TradeFee implements Parcelable {

    @Expose
    private double calculateAmount;

    /**
     * This is the only constructor, and CREATOR is what calls it. An instance is therefore rebuilt
     * from a Parcel, and nothing here fills it in another way.
     */
    protected TradeFee(Parcel in) {
        calculateAmount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(calculateAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getCalculateAmount() {
        return calculateAmount;
    }

    public void setCalculateAmount(double calculateAmount) {
        this.calculateAmount = calculateAmount;
    }

    /**
     * Android uses this to rebuild TradeFee from a Parcel. newArray only allocates the array and
     * leaves every slot null.
     */
    public static final Creator<TradeFee> CREATOR = new Creator<TradeFee>() {
        @Override
        public TradeFee createFromParcel(Parcel in) {
            return new TradeFee(in);
        }

        @Override
        public TradeFee[] newArray(int size) {
            return new TradeFee[size];
        }
    };
}
