// Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk, not on Maven Central).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk, not on Maven Central). Sign-in through Weibo
 * can't be had here: install only keeps the app's auth settings.
 */
public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
