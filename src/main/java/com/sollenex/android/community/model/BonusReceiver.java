/*
 * Parcelable Gson bean holding an amount, a creation time kept as a string and the receiving user,
 * all exposed only through getters.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class BonusReceiver implements Parcelable {
    @Expose
    private double amount;
    @Expose
    private String createdAt;
    @Expose
    private User user;

    public BonusReceiver() {
    }

    public double getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

    /**
     * Reads amount, createdAt and user in the order writeToParcel writes them; readValue, using
     * this class's loader, rebuilds the user, including a null one.
     */
    protected BonusReceiver(Parcel in) {
        amount = in.readDouble();
        createdAt = in.readString();
        user = (User) in.readValue(BonusReceiver.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(createdAt);
        dest.writeValue(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BonusReceiver> CREATOR = new Creator<BonusReceiver>() {
        @Override
        public BonusReceiver createFromParcel(Parcel in) {
            return new BonusReceiver(in);
        }

        @Override
        public BonusReceiver[] newArray(int size) {
            return new BonusReceiver[size];
        }
    };
}
