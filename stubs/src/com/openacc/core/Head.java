package com.openacc.core;

/**
 * Stand-in for the open-account gateway SDK's request head (not served): the fields of the
 * "head" object of a signed request, as Gson writes them.
 */
public class Head {
    private String appId;
    private String format;
    private String openId;
    private String sign;
    private String timestamp;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
