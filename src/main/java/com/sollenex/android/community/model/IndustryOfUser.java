/*
 * Holds an industry as an id and a name, which Gson fills through the exposed fields or callers
 * set by hand, and which Android can pass between components as a Parcelable. The parcel
 * constructor reads back exactly what writeToParcel writes, an int and then a string, so the two
 * methods must change together.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class IndustryOfUser implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String name;

    public IndustryOfUser() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected IndustryOfUser(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds this object by the exact field name CREATOR when it rebuilds instances.
     */
    public static final Creator<IndustryOfUser> CREATOR = new Creator<IndustryOfUser>() {
        @Override
        public IndustryOfUser createFromParcel(Parcel in) {
            return new IndustryOfUser(in);
        }

        @Override
        public IndustryOfUser[] newArray(int size) {
            return new IndustryOfUser[size];
        }
    };
}
