/*
 * Runs Alipay account authorization and reports the outcome through optional success and error
 * listeners. startAuth builds a URL-encoded parameter string from the app id and pid resources
 * plus a millisecond timestamp, then calls the blocking AuthTask.authV2 on a new thread. The raw
 * result map is sent as message 2 to a Handler, which parses it with AuthResult. On success the
 * Handler stores the auth code and user id, and in either case it calls the matching listener. The
 * listeners are read only when the result arrives, so set them before calling startAuth.
 */
package com.sollenex.android.base.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayAuthorizer implements ThirdPartyAppConfig {
    private Activity activity;
    /**
     * Set only by a successful authorization; stays null until one happens.
     */
    private String authCode;
    private String userId;

    private ThirdPartyAppConfig.OnCompleteListener successListener;
    private ThirdPartyAppConfig.OnErrorListener errorListener;

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setSuccessListener(ThirdPartyAppConfig.OnCompleteListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ThirdPartyAppConfig.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public AlipayAuthorizer(Activity activity) {
        this.activity = activity;
    }

    public void startAuth() {
        String appId = ResourceUtils.getString(R.string.ALIPAY_APP_ID);
        final String pid = ResourceUtils.getString(R.string.ALIPAY_PID);
        // target_id is the current time in milliseconds, and the sign_type sent is RSA because
        // rsa2 is false.
        String targetId = String.valueOf(System.currentTimeMillis());
        final String authInfo = buildQuery(buildAuthParams(pid, appId, targetId, false));

        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // authV2 blocks until the user finishes in Alipay, so it runs on its own thread
                // and passes the result map back through the handler.
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    // Passing true strips surrounding double quotes from the values parsed out of
                    // the result string.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Stored before the listener runs, so getAuthCode and getUserId already
                        // return them inside onComplete.
                        authCode = authResult.getAuthCode();
                        userId = authResult.getUserId();

                        if (successListener != null) {
                            successListener.onComplete();
                        }
                    } else {
                        // 授权失败
                        if (errorListener != null) {
                            // The SDK's memo becomes the exception message; if there is no memo
                            // entry, the message is null.
                            errorListener.onError(new Exception(authResult.getMemo()));
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Returns a new map of the fixed authorization fields plus the given pid, app id and target
     * id; rsa2 selects "RSA2" instead of "RSA" as sign_type.
     */
    public static Map<String, String> buildAuthParams(String pid, String appId, String targetId,
                                                      boolean rsa2) {
        Map<String, String> keyValues = new HashMap<String, String>();

        // 商户签约拿到的app_id
        keyValues.put("app_id", appId);

        // 商户签约拿到的pid
        keyValues.put("pid", pid);

        // 服务接口名称， 固定值
        keyValues.put("apiname", "com.alipay.account.auth");

        // 商户类型标识， 固定值
        keyValues.put("app_name", "mc");

        // 业务类型， 固定值
        keyValues.put("biz_type", "openservice");

        // 产品码， 固定值
        keyValues.put("product_id", "APP_FAST_LOGIN");

        // 授权范围， 固定值
        keyValues.put("scope", "kuaijie");

        // 商户唯一标识
        keyValues.put("target_id", targetId);

        // 授权类型， 固定值
        keyValues.put("auth_type", "AUTHACCOUNT");

        // 签名类型
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");

        return keyValues;
    }

    /**
     * Joins key=value pairs with & and URL-encodes each value as UTF-8; e.g. {scope=kuaijie,
     * target_id=1 2} gives scope=kuaijie&target_id=1+2, in HashMap iteration order, which is not
     * fixed. The map must not be empty, because the last key is read at index size()-1.
     */
    public static String buildQuery(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());

        StringBuilder authInfo = new StringBuilder();

        // Every pair except the last gets a trailing &, so no separator ends the string.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            authInfo.append(appendParam(key, params.get(key), true));
            authInfo.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        authInfo.append(appendParam(tailKey, params.get(tailKey), true));

        return authInfo.toString();
    }

    /**
     * Keys are appended as given and only the value is encoded; if UTF-8 were unsupported, the raw
     * value would be used.
     */
    private static String appendParam(String key, String value, boolean encoding) {
        StringBuilder param = new StringBuilder();
        param.append(key).append("=");
        if (encoding) {
            try {
                param.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                param.append(value);
            }
        } else {
            param.append(value);
        }
        return param.toString();
    }

    /**
     * 解析授权结果，可去掉取值两端的双引号
     */
    public class AuthResult {
        private String resultStatus;
        private String result;
        private String memo;
        private String alipayOpenId;
        private String authCode;
        private String resultCode;
        private String userId;

        /**
         * Copies resultStatus, result and memo from the map, then splits result on & and picks
         * fields by prefix, keeping the text after "name="; e.g. auth_code="A1" yields A1 when
         * quotes are removed. A null map leaves every field null, but a non-null map must hold a
         * result entry, since result is split unconditionally.
         */
        public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
            if (rawResult == null)
                return;

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }

            String[] resultValues = result.split(
                    "&");
            for (String resultValue : resultValues) {
                // A later pair with the same prefix overwrites an earlier one, and pairs matching
                // no prefix are ignored.
                if (resultValue.startsWith("alipay_open_id")) {
                    alipayOpenId = removeBrackets ? unquote(extractValue("alipay_open_id=", resultValue),
                            removeBrackets) : extractValue("alipay_open_id=", resultValue);
                    continue;
                }

                if (resultValue.startsWith("auth_code")) {
                    authCode = removeBrackets ? unquote(extractValue("auth_code=", resultValue),
                            removeBrackets) : extractValue("auth_code=", resultValue);
                    continue;
                }

                if (resultValue.startsWith("result_code")) {
                    resultCode = removeBrackets ? unquote(extractValue("result_code=", resultValue),
                            removeBrackets) : extractValue("result_code=", resultValue);
                    continue;
                }

                if (resultValue.startsWith("user_id")) {
                    userId = removeBrackets ? unquote(extractValue("user_id=", resultValue),
                            removeBrackets) : extractValue("user_id=", resultValue);
                }
            }
        }

        /**
         * Drops at most one leading and one trailing double quote, so a lone quote becomes an
         * empty string; null or empty input, or removeBrackets false, returns src unchanged.
         */
        private String unquote(String src, boolean removeBrackets) {
            if (removeBrackets && !TextUtils.isEmpty(src)) {
                if (src.startsWith("\"")) {
                    src = src.replaceFirst("\"", "");
                }
                if (src.endsWith("\"")) {
                    src = src.substring(0, src.length() - 1);
                }
            }
            return src;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("authCode={").append(authCode).append("}; resultStatus={").append(resultStatus).append("}; memo={")
                    .append(memo).append("}; result={").append(result).append("}");
            return sb.toString();
        }

        private String extractValue(String key, String source) {
            // Returns everything after the first key.length() characters of source; e.g. key
            // "user_id=" and source "user_id=88" give "88".
            return source.substring(key.length(), source.length());
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * @return the memo
         */
        public String getMemo() {
            return memo;
        }

        /**
         * @return the resultCode
         */
        public String getResultCode() {
            return resultCode;
        }

        /**
         * @return the authCode
         */
        public String getAuthCode() {
            return authCode;
        }

        /**
         * @return the userId
         */
        public String getUserId() {
            return userId;
        }
    }
}
