/*
 * One ranking entry: name, rate, symbol and user, filled by Gson and able to cross a Parcel. The
 * Parcel constructor reads the four fields in the order writeToParcel writes them, with the user
 * passed as a generic value.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

public class SpRank implements Parcelable {
    @Expose
    private String name;
    @Expose
    private double rate;
    @Expose
    private String symbol;
    @Expose
    private User user;

    public SpRank() {
    }

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }

    public String getSymbol() {
        return symbol;
    }

    public User getUser() {
        return user;
    }

    /**
     * Order here must mirror writeToParcel; the user is read back with this class's loader and
     * cast.
     */
    protected SpRank(Parcel in) {
        name = in.readString();
        rate = in.readDouble();
        symbol = in.readString();
        user = (User) in.readValue(SpRank.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(rate);
        dest.writeString(symbol);
        dest.writeValue(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Bundles and Intents rebuild a ranking entry from its parcel.
     */
    public static final Creator<SpRank> CREATOR = new Creator<SpRank>() {
        @Override
        public SpRank createFromParcel(Parcel in) {
            return new SpRank(in);
        }

        @Override
        public SpRank[] newArray(int size) {
            return new SpRank[size];
        }
    };
}
