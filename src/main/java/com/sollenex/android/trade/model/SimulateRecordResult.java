/*
 * Holds a trade-record result: the open date read from JSON, a list of date strings, and a map
 * from date string to that date's SimulateTransaction list. Only openDate carries @Expose. Only
 * openDate and dateList are written to a parcel. The no-arg constructor starts with empty
 * containers, but an instance rebuilt from a parcel has no transaction map until setTransactionMap
 * is called.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模拟交易 - 交易记录数据类
 */
public class SimulateRecordResult implements Parcelable {

    @Expose
    private String openDate;

    private List<String> dateList;

    /**
     * Keys are strings and values are that key's transaction list; this map is never written to a
     * parcel.
     */
    private Map<String, List<SimulateTransaction>> transactionMap;

    public SimulateRecordResult() {
        dateList = new ArrayList<>();
        transactionMap = new HashMap<>();
    }

    /**
     * transactionMap stays null here. createStringArrayList returns null when a null dateList was
     * written, so either container can be null after unparcelling.
     */
    protected SimulateRecordResult(Parcel in) {
        openDate = in.readString();
        dateList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openDate);
        dest.writeStringList(dateList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimulateRecordResult> CREATOR = new Creator<SimulateRecordResult>() {
        @Override
        public SimulateRecordResult createFromParcel(Parcel in) {
            return new SimulateRecordResult(in);
        }

        @Override
        public SimulateRecordResult[] newArray(int size) {
            return new SimulateRecordResult[size];
        }
    };

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public Map<String, List<SimulateTransaction>> getTransactionMap() {
        return transactionMap;
    }

    public void setTransactionMap(Map<String, List<SimulateTransaction>> transactionMap) {
        this.transactionMap = transactionMap;
    }
}
