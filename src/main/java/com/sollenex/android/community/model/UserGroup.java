/*
 * Holds a group's id and name, set through setters or by Gson for the @Expose fields, and moves
 * between Android components as a Parcelable. The Parcel constructor must read fields in the same
 * order writeToParcel writes them, groupId then name, or the values get crossed.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class UserGroup implements Parcelable {
    @Expose
    private int groupId;
    @Expose
    private String name;

    public UserGroup() {
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the int first, then the string, matching writeToParcel; a new field must be added at
     * the same position in both.
     */
    protected UserGroup(Parcel in) {
        groupId = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<UserGroup> CREATOR = new Creator<UserGroup>() {
        @Override
        public UserGroup createFromParcel(Parcel in) {
            return new UserGroup(in);
        }

        @Override
        public UserGroup[] newArray(int size) {
            return new UserGroup[size];
        }
    };
}
