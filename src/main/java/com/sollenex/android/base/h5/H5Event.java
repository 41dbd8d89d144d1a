package com.sollenex.android.base.h5;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request that a web page hands to a native screen; its id is the screen's request code and
 * the payload carries the answer back.
 */
public class H5Event implements Parcelable {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id;
    private String payload;

    public H5Event() {
        // Request codes of fragments must fit in 16 bits.
        id = nextId.getAndIncrement() & 0xFFFF;
    }

    private H5Event(Parcel in) {
        id = in.readInt();
        payload = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(payload);
    }

    public static final Creator<H5Event> CREATOR = new Creator<H5Event>() {
        @Override
        public H5Event createFromParcel(Parcel in) {
            return new H5Event(in);
        }

        @Override
        public H5Event[] newArray(int size) {
            return new H5Event[size];
        }
    };
}
