/*
 * Signs in through the Tencent QQ SDK and keeps the resulting access token, open id, expiry and
 * nickname for callers. The constructor creates the SDK instance and registers a broadcast
 * receiver. login starts the SDK flow, whose result reaches uiListener once the host activity
 * forwards onActivityResult. uiListener or the receiver stores the token and calls the success
 * callback, after which fetchUserInfo can read the nickname with that token. The receiver is
 * unregistered after success, error or cancel.
 */
package com.sollenex.android.base.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.sollenex.android.base.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthorize implements ThirdPartyAppConfig {
    private Activity activity = null;
    private Tencent tencent = null;
    private String accessToken = null;
    private String openId = null;
    private long expiresIn;
    private String nickname = null;

    private ThirdPartyAppConfig.OnCompleteListener successCallback = null;
    private ThirdPartyAppConfig.OnCompleteListener errorCallback = null;
    private TencentAuthReceiver authReceiver = null;

    protected IUiListener uiListener = new IUiListener() {

        public void onComplete(Object response) {
            try {
                JSONObject json = (JSONObject) response;

                // A missing key throws JSONException, which is shown as a toast and skips the
                // success callback.
                accessToken = json.getString("access_token");
                expiresIn = json.getLong("expires_in");
                openId = json.getString("openid");
                // The token and open id are pushed into the SDK instance so that later calls, such
                // as getQQToken in fetchUserInfo, use them.
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, String.valueOf(expiresIn));
                successCallback.onComplete();
                //deregister the broadcast receiver
                try {
                    if (activity != null) {
                        activity.unregisterReceiver(authReceiver);
                    }
                } catch (Exception ex) {
                    // ignore exception
                }
            } catch (JSONException e) {
                ToastUtil.showException(e);
            }
        }

        public void onError(UiError e) {
            ToastUtil.showMessage(e.errorDetail + "-" + e.errorMessage);
            unregisterAuthReceiver();
        }

        public void onCancel() {
            unregisterAuthReceiver();
        }
    };

    /**
     * Clears authReceiver after unregistering, so a second call does nothing; failures from
     * unregistering are ignored.
     */
    private void unregisterAuthReceiver() {
        try {
            if (activity != null && authReceiver != null) {
                activity.unregisterReceiver(authReceiver);
                authReceiver = null;
            }
        } catch (Exception ex) {
            // ignore exception
        }
    }

    public QQAuthorize(Activity activity, OnCompleteListener callback) {
        this.successCallback = callback;
        this.activity = activity;
        // tencentAppKey is not declared in this class and comes through ThirdPartyAppConfig.
        tencent = Tencent.createInstance(tencentAppKey, activity);
        registerAuthReceiver();
    }

    private void registerAuthReceiver() {
        // Registers at most one receiver per instance.
        if (authReceiver != null)
            return;
        authReceiver = new TencentAuthReceiver();
        IntentFilter filter = new IntentFilter();
        activity.registerReceiver(authReceiver, filter);
    }

    public void login() {
        // Results reach uiListener only if the host activity passes its onActivityResult calls to
        // this object's onActivityResult.
        tencent.login(activity, "all", uiListener);
    }

    public void fetchUserInfo(final OnCancelListener listener) {
        // Needs a completed login, since the request uses the token stored in the SDK instance.
        UserInfo info = new UserInfo(activity, tencent.getQQToken());
        // The caller's onCancel is the only completion signal: it fires after success, after a
        // parse failure or after an SDK error, while an SDK cancel calls nothing.
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject jsonUserInfo = (JSONObject) response;
                    nickname = jsonUserInfo.getString("nickname");
                    if (listener != null) {
                        listener.onCancel();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getNickname() {
        return nickname;
    }

    public class TencentAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the raw callback string from the "raw" extra and keeps what follows the first
            // #; with no #, indexOf returns -1 and the whole string is used.
            String action = intent.getExtras().getString("raw");
            String uri = action.substring(action.indexOf("#") + 1);
            String[] keyVals = uri.split("&");
            // Scanning stops at expires_in, so an access_token that comes after it is ignored;
            // e.g. "#access_token=abc&expires_in=3600" gives accessToken "abc" and expiresIn 3600.
            for (String keyVal : keyVals) {
                if (keyVal.startsWith("access_token=")) {
                    accessToken = keyVal.split("=")[1].trim();
                } else if (keyVal.startsWith("expires_in=")) {
                    expiresIn = Long.parseLong(keyVal.split("=")[1].trim());
                    break;
                }
            }
            // Success is reported only when a token is present; otherwise the receiver stays
            // registered.
            if (accessToken != null) {
                successCallback.onComplete();
                //deregister the broadcast receiver
                try {
                    if (activity != null) {
                        activity.unregisterReceiver(authReceiver);
                        authReceiver = null;
                    }
                } catch (Exception ex) {
                    //ignore exception
                }
            }
        }
    }
}
