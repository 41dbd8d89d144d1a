package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON key "login_success" fills loginSuccess. The other keys match the field names.
 */
public class CheckNameResult implements Parcelable {

    @Expose
    @SerializedName("login_success")
    private String loginSuccess;
    @Expose
    private boolean used;
    @Expose
    private String nickname;

    /**
     * Read order must mirror writeToParcel exactly: loginSuccess, used, nickname. Reordering
     * either side corrupts the fields.
     */
    protected CheckNameResult(Parcel in) {
        loginSuccess = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        used = in.readByte() != 0;
        nickname = in.readString();
    }

    public static final Creator<CheckNameResult> CREATOR = new Creator<CheckNameResult>() {
        @Override
        public CheckNameResult createFromParcel(Parcel in) {
            return new CheckNameResult(in);
        }

        @Override
        public CheckNameResult[] newArray(int size) {
            return new CheckNameResult[size];
        }
    };

    public String getLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(String loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.loginSuccess);
        dest.writeByte((byte) (this.used ? 1:0));
        dest.writeString(this.nickname);
    }

    @Override
    public String toString() {
        return "CheckNameResult{" +
                "loginSuccess='" + loginSuccess + "', used=" + used + ", nickname='" + nickname + "'}";
    }
}
