package com.geetest.sdk;

/** Stand-in for the Geetest SDK's GT3ErrorBean (com.geetest.sdk, not served). */
public class GT3ErrorBean {

    public String errorCode;
    public String errorDesc;

    public GT3ErrorBean(String errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }
}
