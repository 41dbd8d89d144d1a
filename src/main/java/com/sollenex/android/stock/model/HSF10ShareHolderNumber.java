/*
 * Holds one point of a shareholder-count series: a timestamp, the count from "ashare_holder", a
 * price and a change value.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10ShareHolderNumber implements Serializable {
    /**
     * This class defines no unit for the timestamp, and returns the value exactly as parsed.
     */
    @SerializedName("timestamp")
    @Expose
    private Long timestamp;
    @SerializedName("ashare_holder")
    @Expose
    private Long holderNumber;
    @SerializedName("price")
    @Expose
    private Double holderPrice;
    /**
     * Read from "chg", the same key HSF10ShareHolderItem uses for its own holderChg.
     */
    @SerializedName("chg")
    @Expose
    private Double holderChg;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getHolderNumber() {
        return holderNumber;
    }

    public void setHolderNumber(Long holderNumber) {
        this.holderNumber = holderNumber;
    }

    public Double getHolderPrice() {
        return holderPrice;
    }

    public void setHolderPrice(Double holderPrice) {
        this.holderPrice = holderPrice;
    }

    public Double getHolderChg() {
        return holderChg;
    }

    public void setHolderChg(Double holderChg) {
        this.holderChg = holderChg;
    }
}
