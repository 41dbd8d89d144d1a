/*
 * Parcelable holder for a reminder count and a long ts value, both read from JSON through @Expose
 * and both starting at zero.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class RemindItem implements Parcelable {
    @Expose
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Expose
    private long ts;

    public RemindItem() {
        count = 0;
        ts = 0;
    }

    /**
     * Must read the int count and then the long ts, in the same order writeToParcel writes them.
     */
    private RemindItem(Parcel in) {
        count = in.readInt();
        ts = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeLong(this.ts);
    }

    public static final Creator<RemindItem> CREATOR = new Creator<RemindItem>() {
        @Override
        public RemindItem createFromParcel(Parcel source) {
            return new RemindItem(source);
        }

        @Override
        public RemindItem[] newArray(int size) {
            return new RemindItem[size];
        }
    };
}
