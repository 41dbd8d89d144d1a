// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk, not on Maven Central).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk, not on Maven Central). Alipay sign-in can't be
 * had here, so authV2 answers as the SDK does when the user backs out: resultStatus "6001".
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay sign-in is not available");
        return result;
    }
}
