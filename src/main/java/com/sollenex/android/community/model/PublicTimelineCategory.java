/*
 * Describes one timeline category by a number and a column name, together with two id bounds,
 * maxId and sinceId, that callers can move through the setters. Gson fills it through the exposed
 * fields, and it travels between Android components as a Parcelable. writeToParcel writes an int,
 * a string, a long and a long, and the parcel constructor reads the same sequence. Because both
 * longs have the same type, swapping the two long reads would silently exchange maxId and sinceId.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PublicTimelineCategory implements Parcelable {
    @Expose
    private int category;
    @Expose
    private String column;
    @Expose
    private long maxId;
    @Expose
    private long sinceId;

    public PublicTimelineCategory() {
    }

    public int getCategory() {
        return category;
    }

    public String getColumn() {
        return column;
    }

    public long getMaxId() {
        return maxId;
    }

    public long getSinceId() {
        return sinceId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    public void setSinceId(long sinceId) {
        this.sinceId = sinceId;
    }

    protected PublicTimelineCategory(Parcel in) {
        category = in.readInt();
        column = in.readString();
        maxId = in.readLong();
        sinceId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeString(column);
        dest.writeLong(maxId);
        dest.writeLong(sinceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicTimelineCategory> CREATOR = new Creator<PublicTimelineCategory>() {
        @Override
        public PublicTimelineCategory createFromParcel(Parcel in) {
            return new PublicTimelineCategory(in);
        }

        @Override
        public PublicTimelineCategory[] newArray(int size) {
            return new PublicTimelineCategory[size];
        }
    };
}
