// Stand-in for the Geetest SDK's GT3GeetestUtils (com.geetest.sdk, not on Maven Central).
package com.geetest.sdk;

import android.content.Context;

/**
 * Stand-in for the Geetest SDK's GT3GeetestUtils (com.geetest.sdk, not on Maven Central), under the shrunk
 * names the code uses. The flow starts as the SDK's does (the listener is asked to fetch the init data),
 * but no captcha can be shown or checked here, so it then reports a failure to the listener.
 */
public class GT3GeetestUtils {

    private final Context context;
    private b config;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    /** init. */
    public void a(b config) {
        this.config = config;
    }

    /** startCustomFlow. */
    public void b() {
        if (config != null && config.listener != null) {
            config.listener.a();
        }
    }

    /** getGeetest: goes on with the init data set on the config. */
    public void a() {
        if (config != null && config.listener != null) {
            config.listener.a(new c(config.api1Json == null ? "api1" : "unavailable",
                    config.api1Json == null ? "no captcha init data" : "captcha is not available"));
        }
    }

    /** destory. */
    public void c() {
        config = null;
    }

    /** dismissGeetestDialog: the stand-in shows none. */
    public void d() {
    }
}
