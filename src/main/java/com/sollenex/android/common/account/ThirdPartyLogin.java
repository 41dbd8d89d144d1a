/*
 * Starts a Weibo, QQ or Alipay authorization on the host activity. Once the SDK reports success,
 * it packs the identity and token into an OAuthRegisterInfo and opens VerifyPhoneNumActivity for
 * result. The host must forward onActivityResult here so the Weibo and QQ helpers get their
 * answers, and must call destroy when it ends. The WeChat path only sends an auth request with
 * state "login" and never reaches bindPhone here.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.base.http.AlipayAuthorizer;
import com.sollenex.android.base.http.QQAuthorize;
import com.sollenex.android.base.http.ThirdPartyAppConfig;
import com.sollenex.android.base.http.WeiboLoginHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.model.OAuthRegisterInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Third-party sign-in. After an app has authorized the user, the account is bound to a phone
 * number on VerifyPhoneNumActivity, which ends the sign-in. A WeChat authorization answers to the
 * WeChat entry activity instead.
 */
public class ThirdPartyLogin implements ThirdPartyAppConfig {
    /**
     * Request code of the binding screen; LoginActivity checks incoming results against it.
     */
    static final int REQUEST_BIND_PHONE = 101;

    private Activity activity;
    private WeiboLoginHelper weiboHelper;
    private QQAuthorize qqAuthorize;
    private IWXAPI wxApi;

    public ThirdPartyLogin(Activity activity) {
        this.activity = activity;
    }

    public void loginByWeChat() {
        // The API is created for the configured app id; when WeChat is not installed the user gets
        // a toast and no request is sent.
        wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, true);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show("未安装微信");
            return;
        }
        wxApi.registerApp(wxAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = wxAppScope;
        req.state = "login";
        wxApi.sendReq(req);
    }

    public void loginByWeibo() {
        weiboHelper = new WeiboLoginHelper(activity, new OnCompleteListener() {
            @Override
            public void onComplete() {
                // bindPhone runs from the cancel callback of fetchUserInfo; the uid must parse as
                // a long, otherwise Long.parseLong throws NumberFormatException.
                weiboHelper.fetchUserInfo(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        bindPhone("weibo", Long.parseLong(weiboHelper.getUid()), null, weiboHelper.getAccessToken(),
                                weiboHelper.getExpiresTime(), weiboHelper.getScreenName());
                    }
                });
            }
        });
        weiboHelper.authorize();
    }

    public void loginByQQ() {
        qqAuthorize = new QQAuthorize(activity, new OnCompleteListener() {
            @Override
            public void onComplete() {
                qqAuthorize.fetchUserInfo(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // QQ gives no numeric id, so openid is 0 (sent as "0") and the QQ open id
                        // goes in openid2.
                        bindPhone("qq", 0, qqAuthorize.getOpenId(), qqAuthorize.getAccessToken(),
                                qqAuthorize.getExpiresIn(), qqAuthorize.getNickname());
                    }
                });
            }
        });
        qqAuthorize.login();
    }

    public void loginByAlipay() {
        final AlipayAuthorizer authorizer = new AlipayAuthorizer(activity);
        authorizer.setSuccessListener(new OnCompleteListener() {
            @Override
            public void onComplete() {
                // The Alipay auth code is passed as the token, with 0 for the expiry and no screen
                // name; the user id must parse as a long.
                bindPhone("alipay", Long.parseLong(authorizer.getUserId()), null, authorizer.getAuthCode(), 0, null);
            }
        });
        authorizer.setErrorListener(new OnErrorListener() {
            @Override
            public void onError(Exception e) {
                // A failure only shows a toast, and no binding screen opens.
                ToastUtil.showError(e);
            }
        });
        authorizer.startAuth();
    }

    /**
     * Weibo and Alipay know the user by a number, QQ by a string id, which goes to openid2.
     */
    private void bindPhone(String source, long openid, String openid2, String token, long expiresIn, String screenName) {
        OAuthRegisterInfo info = new OAuthRegisterInfo();
        info.setSource(source);
        info.setOpenid(String.valueOf(openid));
        info.setOpenid2(openid2);
        info.setoAuthToken(token);
        info.setoAuthExpiredIn(expiresIn);
        info.setOauthScreeName(screenName);
        info.setScreenName(screenName);
        Intent intent = new Intent(activity, VerifyPhoneNumActivity.class);
        // The value 1 is MODE_BIND_OAUTH in VerifyPhoneNumActivity.
        intent.putExtra("extra_verify_phone_intent", 1);
        intent.putExtra("extra_register_info", info);
        // Started from the host activity, so the result reaches the host's onActivityResult under
        // REQUEST_BIND_PHONE.
        activity.startActivityForResult(intent, REQUEST_BIND_PHONE);
    }

    /**
     * The SDKs return their authorization through the host's onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each helper created so far gets every result; a helper that was never used is still null
        // and is skipped.
        if (weiboHelper != null) {
            weiboHelper.handleAuthResult(requestCode, resultCode, data);
        }
        if (qqAuthorize != null) {
            qqAuthorize.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        if (wxApi != null) {
            wxApi.detach();
        }
        // After destroy the activity is null, so no login method may be called again.
        activity = null;
    }
}
