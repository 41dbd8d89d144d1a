/*
 * Holds an account name and its avatar image URL and carries them between Android components as a
 * Parcelable. Equality and hash code rest on the account alone.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账户的信息
 */
public class AccountInfo implements Parcelable {

    /**
     * 账户的帐号
     */
    private String account;

    /**
     * 账户对应的头像
     */
    private String imageUrl;

    public AccountInfo(String account, String imageUrl) {
        this.account = account;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, account then imageUrl; changing
     * one order without the other swaps the values.
     */
    protected AccountInfo(Parcel in) {
        account = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(imageUrl);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAccount() {
        return account;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "account='" + account + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a subclass instance never equals a plain AccountInfo.
        if (o == null || getClass() != o.getClass()) return false;

        AccountInfo that = (AccountInfo) o;

        // Only account is compared, so two objects with the same account but different imageUrl
        // are equal; hashCode agrees by hashing account alone, 0 when null.
        return account != null ? account.equals(that.account) : that.account == null;

    }

    @Override
    public int hashCode() {
        return account != null ? account.hashCode() : 0;
    }
}
