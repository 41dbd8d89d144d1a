// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not on Maven Central).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not on Maven Central). It takes over the Alipay
 * cashier pages (hosts under alipay.com) as the SDK does, but no payment can be made here: the payment
 * answers unpaid ("6001", cancelled, with no return page), unless a test has set another answer with
 * {@link #setResultForTest}.
 */
public class PayTask {

    private static String resultCode = "6001";
    private static String returnUrl = "";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the answer the next payments give. */
    public static void setResultForTest(String code, String url) {
        resultCode = code;
        returnUrl = url;
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        final H5PayResultModel result = new H5PayResultModel(resultCode, returnUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(result);
            }
        }).start();
        return true;
    }
}
