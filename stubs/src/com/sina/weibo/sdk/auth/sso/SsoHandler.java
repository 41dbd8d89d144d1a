// Stand-in for the Weibo SDK's SsoHandler (not served).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK's SsoHandler (not served). Neither the Weibo app nor its sign-in page can
 * be reached here, so authorize reports a failure to the listener, as the SDK does when it can't sign in.
 */
public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("unavailable", "Weibo sign-in is not available"));
    }

    /** The result of the Weibo app's sign-in screen; the stand-in starts none. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
