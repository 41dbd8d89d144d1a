/*
 * A list of users with one reason string; Gson fills it, and it is passed as a Parcelable.
 * writeToParcel writes the list and then the string, and the parcel constructor reads them in that
 * order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class RecommendUserGroup implements Parcelable {
    @Expose
    private ArrayList<User> list;
    @Expose
    private String recommendReason;

    public RecommendUserGroup() {
    }

    public ArrayList<User> getList() {
        return list;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    protected RecommendUserGroup(Parcel in) {
        // Parcel.readValue returns an ArrayList for a written list, which is why the ArrayList
        // field type accepts the cast. A null list stays null.
        list = (ArrayList<User>) in.readValue(RecommendUserGroup.class.getClassLoader());
        recommendReason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(list);
        dest.writeString(recommendReason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendUserGroup> CREATOR = new Creator<RecommendUserGroup>() {
        @Override
        public RecommendUserGroup createFromParcel(Parcel in) {
            return new RecommendUserGroup(in);
        }

        @Override
        public RecommendUserGroup[] newArray(int size) {
            return new RecommendUserGroup[size];
        }
    };
}
