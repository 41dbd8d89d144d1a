// Stand-in for the Geetest SDK's GT3ConfigBean under the shrunk names the code uses (not served).
package com.geetest.sdk;

import org.json.JSONObject;

/** Stand-in for the Geetest SDK's GT3ConfigBean under the shrunk names the code uses (not served): a captcha's settings. */
public class b {

    int pattern;
    boolean canceledOnTouchOutside = true;
    boolean unCanceledIfUrlLoad;
    String lang;
    int timeout;
    int webviewTimeout;
    d listener;
    JSONObject api1Json;

    /** setPattern. */
    public void c(int pattern) {
        this.pattern = pattern;
    }

    /** setCanceledOnTouchOutside. */
    public void b(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    /** setUnCanceledIfUrlLoad. */
    public void a(boolean unCanceled) {
        unCanceledIfUrlLoad = unCanceled;
    }

    /** setLang; null for the system's. */
    public void a(String lang) {
        this.lang = lang;
    }

    /** setTimeout, in ms. */
    public void a(int timeout) {
        this.timeout = timeout;
    }

    /** setWebviewTimeout, in ms. */
    public void b(int timeout) {
        webviewTimeout = timeout;
    }

    /** setListener. */
    public void a(d listener) {
        this.listener = listener;
    }

    /** setApi1Json: the init data from the app's server. */
    public void a(JSONObject json) {
        api1Json = json;
    }
}
