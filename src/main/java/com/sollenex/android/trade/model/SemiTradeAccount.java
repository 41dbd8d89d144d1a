package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.Status;

import java.io.Serializable;

public class SemiTradeAccount implements Serializable {
    public static final Status Status = 1;

    @Expose
    private String mobile;
    @Expose
    private String status;
    @Expose
    private String statusMsg;
    @Expose
    private String statusName;

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getStatusName() {
        return statusName;
    }
}
