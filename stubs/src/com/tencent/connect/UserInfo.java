// Stand-in for the QQ SDK's UserInfo (com.tencent.connect, not served).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect, not served). QQ's user API can't be reached
 * here, so getUserInfo reports an error.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ user info is not available", "no QQ service"));
    }
}
