/*
 * Holds one etype string and two string lists, brokerList and otypeList, marked for Gson and
 * passed between Android components as a Parcelable. writeToParcel writes etype, then brokerList,
 * then otypeList, and the Parcel constructor reads them back in that same order. A field added or
 * reordered in one place must be matched in the other, or the values will be read into the wrong
 * fields.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class TradeInfo implements Parcelable {

    @Expose
    private String etype;
    @Expose
    private ArrayList<String> brokerList;
    @Expose
    private ArrayList<String> otypeList;

    /**
     * Leaves all three fields null; Gson or the setters are expected to fill them.
     */
    public TradeInfo() {
    }

    protected TradeInfo(Parcel in) {
        etype = in.readString();
        // readStringList adds into a list it is given, so each list is created empty just before
        // it is read.
        brokerList = new ArrayList<>();
        in.readStringList(brokerList);
        otypeList = new ArrayList<>();
        in.readStringList(otypeList);
    }

    public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
        @Override
        public TradeInfo createFromParcel(Parcel in) {
            return new TradeInfo(in);
        }

        @Override
        public TradeInfo[] newArray(int size) {
            return new TradeInfo[size];
        }
    };

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it also changes
     * this object.
     */
    public ArrayList<String> getBrokerList() {
        return brokerList;
    }

    public void setBrokerList(ArrayList<String> brokerList) {
        this.brokerList = brokerList;
    }

    public ArrayList<String> getOtypeList() {
        return otypeList;
    }

    public void setOtypeList(ArrayList<String> otypeList) {
        this.otypeList = otypeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor.
        dest.writeString(etype);
        dest.writeStringList(brokerList);
        dest.writeStringList(otypeList);
    }
}
