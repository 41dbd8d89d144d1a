/*
 * Holds one transfer record as Gson reads or writes it, with a plain getter and setter per field
 * and no checks on any value.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransferRecord {

    @Expose
    private String pos;
    @Expose
    private String transName;
    @Expose
    private double occurBalance;
    @Expose
    private String entrustName;
    @Expose
    private String entrustStatus;
    @Expose
    private String ctime;
    /**
     * Only this field has a fixed JSON key, trans_dir; the others use their Java names unless the
     * Gson instance sets a naming policy.
     */
    @Expose
    @SerializedName("trans_dir")
    private String transDirection;

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public double getOccurBalance() {
        return occurBalance;
    }

    public void setOccurBalance(double occurBalance) {
        this.occurBalance = occurBalance;
    }

    public String getEntrustName() {
        return entrustName;
    }

    public void setEntrustName(String entrustName) {
        this.entrustName = entrustName;
    }

    public String getEntrustStatus() {
        return entrustStatus;
    }

    public void setEntrustStatus(String entrustStatus) {
        this.entrustStatus = entrustStatus;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getTransDirection() {
        return transDirection;
    }

    public void setTransDirection(String transDirection) {
        this.transDirection = transDirection;
    }
}
