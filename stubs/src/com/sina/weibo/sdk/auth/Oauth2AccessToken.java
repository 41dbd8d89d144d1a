package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK's Oauth2AccessToken (not served): what a Weibo sign-in gives. */
public class Oauth2AccessToken {

    private final String token;
    private final String uid;
    private final long expiresTime;

    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        this.token = token;
        this.uid = uid;
        this.expiresTime = expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
