package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserLogonData implements Serializable {
    @Expose
    private String accessToken;
    @Expose
    private boolean anonymousUser;
    @Expose
    private long expiresInByInMillis;
    @Expose
    private long getTokenTime;
    @Expose
    private String refreshToken;
    @Expose
    private boolean spamUser;
    @Expose
    private boolean thirdAuthUnComplete;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAnonymousUser(boolean anonymousUser) {
        this.anonymousUser = anonymousUser;
    }

    public void setExpiresInByInMillis(long expiresInByInMillis) {
        this.expiresInByInMillis = expiresInByInMillis;
    }

    public void setGetTokenTime(long getTokenTime) {
        this.getTokenTime = getTokenTime;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSpamUser(boolean spamUser) {
        this.spamUser = spamUser;
    }

    public void setThirdAuthUnComplete(boolean thirdAuthUnComplete) {
        this.thirdAuthUnComplete = thirdAuthUnComplete;
    }
}
