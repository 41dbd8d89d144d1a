/*
 * One group of recommended users: a stock label and its users. Gson fills both fields from the
 * "name_symbol" and "users" keys, and the class can also travel in a Parcel. Reading must follow
 * the order in writeToParcel: nameSymbol, then users.
 */
package com.sollenex.android.common.userguide;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserByStock implements Parcelable{
    @SerializedName("name_symbol")
    @Expose
    public String nameSymbol;

    @Expose
    public List<User> users = new ArrayList<>();

    protected RecommendUserByStock(Parcel in) {
        nameSymbol = in.readString();
        // The read order mirrors writeToParcel; swapping either side would misread the parcel.
        users = in.createTypedArrayList(User.CREATOR);
    }

    @Override
    public String toString() {
        return "RecommendUserByStock{" +
                "nameSymbol='" + nameSymbol + '\'' +
                ", users=" + users +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameSymbol);
        dest.writeTypedList(users);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendUserByStock> CREATOR = new Creator<RecommendUserByStock>() {
        @Override
        public RecommendUserByStock createFromParcel(Parcel in) {
            return new RecommendUserByStock(in);
        }

        @Override
        public RecommendUserByStock[] newArray(int size) {
            return new RecommendUserByStock[size];
        }
    };
}
