package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

public class SemiTradeAccount extends TradeAccount {
    @Expose
    private String mobile;
    @Expose
    private String mobileId;
    @Expose
    private String openingUrl;
    @Expose
    private Status status;
    @Expose
    private String statusMsg;
    @Expose
    private String statusName;

    public String getMobile() {
        return mobile;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getOpeningUrl() {
        return openingUrl;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getStatusName() {
        return statusName;
    }

    public enum Status {
        PENDING,
        SUCCESS,
        FAILED;
    }
}
