/*
 * Drives a Weibo single-sign-on login. The constructor installs the SDK with the key, redirect and
 * scope from ThirdPartyAppConfig and builds an SsoHandler. authorize() starts the flow, and the
 * hosting Activity must forward its activity results to handleAuthResult so the handler can
 * deliver them to the listener. On success the token, uid and expiry are kept in fields and the
 * completion callback runs. fetchUserInfo then sends those fields in a profile request.
 */
package com.sollenex.android.base.http;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

public class WeiboLoginHelper implements ThirdPartyAppConfig {
    private Activity activity = null;
    private SsoHandler ssoHandler = null;

    /**
     * These stay null, and expiresTime stays zero, until a successful authorization writes them.
     */
    private String accessToken = null;
    private long expiresTime;
    private String uid = null;
    private String screenName = null;

    private OnCompleteListener callback = null;

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getScreenName() {
        return screenName;
    }

    public WeiboLoginHelper(Activity act, OnCompleteListener callback) {
        this.activity = act;
        this.callback = callback;

        WbSdk.install(this.activity,new AuthInfo(this.activity, ThirdPartyAppConfig.sinaAppKey,
                ThirdPartyAppConfig.sinaRedirect, ThirdPartyAppConfig.sinaScope));
        ssoHandler = new SsoHandler(this.activity);
    }

    /**
     * Non-static so its callbacks can write the outer helper's fields and reach its activity and
     * callback.
     */
    class WeiboAuthListener implements WbAuthListener {
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // A failure only shows a toast, and the completion callback is not invoked.
            ToastUtil.show("Auth exception : " + errorMessage.getErrorMessage());
        }

        @Override
        public void onSuccess(Oauth2AccessToken token) {
            accessToken = token.getToken();
            uid = token.getUid();
            expiresTime = token.getExpiresTime();

            // Posts to the Activity's UI thread, so the callback runs there whatever thread the
            // SDK reported success on.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callback.onComplete();
                }
            });
        }

        @Override
        public void cancel() {

        }
    }

    public void authorize() {
        ssoHandler.authorize(new WeiboAuthListener());
    }

    /**
     * Fetches the Weibo screen name; the listener is notified on the UI thread
     * once it is available. Failures are ignored.
     */
    public void fetchUserInfo(final OnCancelListener listener) {
        // Ensures the session exists before its HTTP client is read on the next line.
        ApiSession.getOrCreateInstance();
        // Sends accessToken and uid, so this must run after onSuccess has set them.
        ApiSession.getHttpClient().getWeiboUserInfo(accessToken, uid, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Both keys must be present even though only screen_name is read; otherwise the
                // listener is never called.
                if (jsonObject.has("screen_name") && jsonObject.has("profile_image_url")) {
                    screenName = jsonObject.get("screen_name").getAsString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel();
                        }
                    });
                }
            }

            @Override
            public void onError(SNBFClientException e) {
            }
        });

    }

    public void handleAuthResult(int requestCode, int resultCode, Intent data) {
        // Skips forwarding when no handler was created.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
