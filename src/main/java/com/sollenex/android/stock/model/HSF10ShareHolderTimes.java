/*
 * Holds one entry of the "times" array: the JSON "value" becomes reportTimestamp and "name"
 * becomes reportName. The accessors are plain pass-throughs, and both fields are null when their
 * keys are absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10ShareHolderTimes implements Serializable {
    @SerializedName("value")
    @Expose
    private Long reportTimestamp;
    @SerializedName("name")
    @Expose
    private String reportName;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Long getReportTimestamp() {
        return reportTimestamp;
    }

    public void setReportTimestamp(Long reportTimestamp) {
        this.reportTimestamp = reportTimestamp;
    }
}
