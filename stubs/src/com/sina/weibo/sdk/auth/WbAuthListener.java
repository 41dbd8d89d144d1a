package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK's WbAuthListener (not served): the outcome of a sign-in. */
public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
