// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not on Maven Central).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not on Maven Central). It takes over the Alipay
 * cashier pages (hosts under alipay.com) as the SDK does, but no payment can be made here: the payment
 * answers unpaid ("6001", cancelled, with no return page).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        final H5PayResultModel result = new H5PayResultModel("6001", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(result);
            }
        }).start();
        return true;
    }
}
