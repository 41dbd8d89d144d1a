/*
 * Holds the result of a sign-in: access and refresh tokens, token timing values, user id,
 * telephone and account flags, with one getter and one setter per field and no logic of its own.
 * Every field carries @Expose, so a Gson instance that requires that annotation maps all of them
 * to and from JSON. Being Serializable lets the whole object travel as one value in an Intent or
 * Bundle, which holds only while every field type stays serializable.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes copies serialized before the change fail to read back.
 */
public class UserLogonData implements Serializable {
    @Expose
    private String accessToken;
    @Expose
    private boolean anonymousUser;
    @Expose
    private long createAt;
    @Expose
    private long expiresInByInMillis;
    /**
     * The field is named getTokenTime, so its accessors become getGetTokenTime and
     * setGetTokenTime.
     */
    @Expose
    private long getTokenTime;
    @Expose
    private String refreshToken;
    @Expose
    private boolean spamUser;
    @Expose
    private String telephone;
    @Expose
    private boolean thirdAuthUnComplete;
    @Expose
    private long userId;

    public String getAccessToken() {
        return accessToken;
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getExpiresInByInMillis() {
        return expiresInByInMillis;
    }

    public long getGetTokenTime() {
        return getTokenTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTelephone() {
        return telephone;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isAnonymousUser() {
        return anonymousUser;
    }

    public boolean isSpamUser() {
        return spamUser;
    }

    public boolean isThirdAuthUnComplete() {
        return thirdAuthUnComplete;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAnonymousUser(boolean anonymousUser) {
        this.anonymousUser = anonymousUser;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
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

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setThirdAuthUnComplete(boolean thirdAuthUnComplete) {
        this.thirdAuthUnComplete = thirdAuthUnComplete;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
