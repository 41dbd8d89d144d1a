package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Registration data from a third-party sign-in: two open ids, an OAuth token and its expiry,
 * names, a password, a profile image URL and a source. It is Serializable and mapped from JSON
 * through Expose fields. Every field except profileImageUrl has a setter.
 */
public class OAuthRegisterInfo implements Serializable {
    @Expose
    private long oAuthExpiredIn;
    @Expose
    private String oAuthToken;
    @Expose
    private String oauthScreeName;
    @Expose
    private String openid;
    @Expose
    private String openid2;
    @Expose
    private String password;
    @Expose
    private String profileImageUrl;
    @Expose
    private String screenName;
    @Expose
    private String source;

    public String getOauthScreeName() {
        return oauthScreeName;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOpenid2() {
        return openid2;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getSource() {
        return source;
    }

    /**
     * Keeps the spelling oauthScreeName as it stands; renaming the field changes what Gson binds
     * to.
     */
    public void setOauthScreeName(String oauthScreeName) {
        this.oauthScreeName = oauthScreeName;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setOpenid2(String openid2) {
        this.openid2 = openid2;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The lower-case o after get and set follows the field name oAuthToken; Gson binds by field,
     * so these accessor names do not affect JSON.
     */
    public String getoAuthToken() {
        return oAuthToken;
    }

    public void setoAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;
    }

    public long getoAuthExpiredIn() {
        return oAuthExpiredIn;
    }

    public void setoAuthExpiredIn(long oAuthExpiredIn) {
        this.oAuthExpiredIn = oAuthExpiredIn;
    }
}
