// Stand-in for the Weibo SDK's AuthInfo (not served).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo SDK's AuthInfo (not served): the settings of a sign-in, which nothing reads here. */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
