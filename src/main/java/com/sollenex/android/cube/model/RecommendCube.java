package com.sollenex.android.cube.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

public class RecommendCube implements Parcelable {
    @Expose
    private Cube cube;
    @Expose
    private boolean hasExist;
    @Expose
    private User owner;
    @Expose
    private String recommendReason;

    public RecommendCube() {
    }

    public Cube getCube() {
        return cube;
    }

    public User getOwner() {
        return owner;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    protected RecommendCube(Parcel in) {
        cube = (Cube) in.readValue(RecommendCube.class.getClassLoader());
        hasExist = in.readByte() != 0;
        owner = (User) in.readValue(RecommendCube.class.getClassLoader());
        recommendReason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cube);
        dest.writeByte((byte) (hasExist ? 1 : 0));
        dest.writeValue(owner);
        dest.writeString(recommendReason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendCube> CREATOR = new Creator<RecommendCube>() {
        @Override
        public RecommendCube createFromParcel(Parcel in) {
            return new RecommendCube(in);
        }

        @Override
        public RecommendCube[] newArray(int size) {
            return new RecommendCube[size];
        }
    };
}
