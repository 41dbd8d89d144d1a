// Stand-in for the Geetest SDK's GT3ConfigBean (not served).
package com.geetest.sdk;

import org.json.JSONObject;

/** Stand-in for the Geetest SDK's GT3ConfigBean (not served): a captcha's settings. */
public class GT3ConfigBean {

    int pattern;
    boolean canceledOnTouchOutside = true;
    boolean unCanceledIfUrlLoad;
    String lang;
    int timeout;
    int webviewTimeout;
    GT3Listener listener;
    JSONObject api1Json;

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    public void setUnCanceledIfUrlLoad(boolean unCanceled) {
        unCanceledIfUrlLoad = unCanceled;
    }

    /** null for the system's. */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /** In ms. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** In ms. */
    public void setWebviewTimeout(int timeout) {
        webviewTimeout = timeout;
    }

    public void setListener(GT3Listener listener) {
        this.listener = listener;
    }

    /** The init data from the app's server. */
    public void setApi1Json(JSONObject json) {
        api1Json = json;
    }
}
