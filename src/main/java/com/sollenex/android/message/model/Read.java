package com.sollenex.android.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Read implements Parcelable {
    @Expose
    private long fromId;
    @Expose
    private long timestamp;
    @Expose
    private long toId;

    public long getFromId() {
        return fromId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getToId() {
        return toId;
    }

    protected Read(Parcel in) {
        fromId = in.readLong();
        timestamp = in.readLong();
        toId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fromId);
        dest.writeLong(timestamp);
        dest.writeLong(toId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Read> CREATOR = new Creator<Read>() {
        @Override
        public Read createFromParcel(Parcel in) {
            return new Read(in);
        }

        @Override
        public Read[] newArray(int size) {
            return new Read[size];
        }
    };
}
