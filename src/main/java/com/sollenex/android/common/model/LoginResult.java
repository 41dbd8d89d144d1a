/*
 * Login response carrying access and refresh tokens, an expiry, telephoneBinded, the user and a
 * user state. It is parsed from JSON and passed on as a Parcelable. The parcel constructor must
 * read the fields in the order writeToParcel writes them.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

public class LoginResult implements Parcelable {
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

    public LoginResult() {
    }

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

    /**
     * Field order: accessToken, expiresIn, refreshToken, telephoneBinded, user, userState.
     */
    protected LoginResult(Parcel in) {
        accessToken = in.readString();
        expiresIn = in.readLong();
        refreshToken = in.readString();
        telephoneBinded = in.readString();
        // readValue with this class's loader rebuilds the User that writeValue stored, and gives
        // null back when null was written.
        user = (User) in.readValue(LoginResult.class.getClassLoader());
        userState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeLong(expiresIn);
        dest.writeString(refreshToken);
        dest.writeString(telephoneBinded);
        // writeValue writes a type tag before the data, so User must be a kind Parcel can write,
        // such as Parcelable or Serializable, or writing throws.
        dest.writeValue(user);
        dest.writeInt(userState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
