package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

import java.io.Serializable;

public class LoginResult implements Serializable {
    @Expose
    private String accessToken;
    @Expose
    private long expiresIn;
    @Expose
    private String refreshToken;
    @Expose
    private String telephoneBinded;
    @Expose
    private User user;
    @Expose
    private int userState;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTelephoneBinded() {
        return telephoneBinded;
    }

    public User getUser() {
        return user;
    }

    public int getUserState() {
        return userState;
    }
}
