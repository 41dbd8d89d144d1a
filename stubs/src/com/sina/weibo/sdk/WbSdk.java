// Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk, not on Maven Central).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk, not on Maven Central). Sign-in through Weibo
 * can't be had here: install does nothing.
 */
public class WbSdk {

    public static void install(Context context, AuthInfo info) {
    }
}
