/*
 * Holds one shareholder row read from holder_name, held_num, held_ratio and chg. All values are
 * boxed, so each is null when its key is absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10ShareHolderItem implements Serializable {
    @SerializedName("holder_name")
    @Expose
    private String holderName;
    /**
     * held_num is read as Long, so a non-integral number in the JSON fails parsing of the whole
     * object rather than being rounded.
     */
    @SerializedName("held_num")
    @Expose
    private Long holderNumber;
    @SerializedName("held_ratio")
    @Expose
    private Double holderRatio;
    @SerializedName("chg")
    @Expose
    private Double holderChg;

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public Long getHolderNumber() {
        return holderNumber;
    }

    public void setHolderNumber(Long holderNumber) {
        this.holderNumber = holderNumber;
    }

    public Double getHolderRatio() {
        return holderRatio;
    }

    public void setHolderRatio(Double holderRatio) {
        this.holderRatio = holderRatio;
    }

    public Double getHolderChg() {
        return holderChg;
    }

    public void setHolderChg(Double holderChg) {
        this.holderChg = holderChg;
    }
}
