// Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not on Maven Central).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not on Maven Central). Neither the QQ app nor its
 * sign-in page can be reached here, so login reports an error to the listener, as the SDK does when it
 * can't sign in; the token the app sets is kept.
 */
public class Tencent {

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available", "no QQ client"));
        return -1;
    }

    /** The result of the QQ app's sign-in screen; the stand-in starts none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
