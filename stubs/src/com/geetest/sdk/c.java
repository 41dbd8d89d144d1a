package com.geetest.sdk;

/** Stand-in for the Geetest SDK's GT3ErrorBean under the shrunk name the code uses (com.geetest.sdk, not served). */
public class c {

    /** errorCode. */
    public String a;
    /** errorDesc. */
    public String b;

    public c(String errorCode, String errorDesc) {
        a = errorCode;
        b = errorDesc;
    }
}
