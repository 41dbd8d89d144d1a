/*
 * Holds a shareholder list from one JSON object: the "times" array of HSF10ShareHolderTimes
 * entries and the "items" array of HSF10ShareHolderItem rows. Nothing in this class links an item
 * to a time entry. The two lists are parsed and returned independently, and either is null when
 * its key is missing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSF10ShareHolderModel implements Serializable {
    @SerializedName("times")
    @Expose
    private List<HSF10ShareHolderTimes> timesList;
    @SerializedName("items")
    @Expose
    private List<HSF10ShareHolderItem> holderItemList;

    public List<HSF10ShareHolderTimes> getTimesList() {
        return timesList;
    }

    public void setTimesList(List<HSF10ShareHolderTimes> timesList) {
        this.timesList = timesList;
    }

    public List<HSF10ShareHolderItem> getHolderItemList() {
        return holderItemList;
    }

    public void setHolderItemList(List<HSF10ShareHolderItem> holderItemList) {
        this.holderItemList = holderItemList;
    }
}
