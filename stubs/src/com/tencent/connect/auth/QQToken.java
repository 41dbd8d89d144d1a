package com.tencent.connect.auth;

/** Stand-in for the QQ SDK's QQToken (not served): the open id and access token of a sign-in. */
public class QQToken {

    private String openId;
    private String accessToken;

    public QQToken(String appId) {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
