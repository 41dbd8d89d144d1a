// Stand-in for the Geetest SDK's GT3GeetestUtils (com.geetest.sdk, not on Maven Central).
package com.geetest.sdk;

import android.content.Context;

/**
 * Stand-in for the Geetest SDK's GT3GeetestUtils (com.geetest.sdk, not on Maven Central). The flow starts
 * as the SDK's does (the listener is asked to fetch the init data), but no captcha can be shown or checked
 * here, so it then reports a failure to the listener.
 */
public class GT3GeetestUtils {

    private final Context context;
    private GT3ConfigBean config;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        if (config != null && config.listener != null) {
            config.listener.onButtonClick();
        }
    }

    /** Goes on with the init data set on the config. */
    public void getGeetest() {
        if (config != null && config.listener != null) {
            config.listener.onFailed(new GT3ErrorBean(config.api1Json == null ? "api1" : "unavailable",
                    config.api1Json == null ? "no captcha init data" : "captcha is not available"));
        }
    }

    /** The SDK's own spelling. */
    public void destory() {
        config = null;
    }

    /** The stand-in shows none. */
    public void dismissGeetestDialog() {
    }
}
