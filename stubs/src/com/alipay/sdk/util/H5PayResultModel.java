package com.alipay.sdk.util;

/** Stand-in for the Alipay SDK's H5PayResultModel (com.alipay.sdk, not on Maven Central), with the shrunk name the code uses. */
public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    /** getReturnUrl: the page to show after the payment; empty when there is none. */
    public String a() {
        return returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }
}
