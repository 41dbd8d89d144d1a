/*
 * A read receipt: who read (fromId), which talk (toId and toGroup) and when (timestamp, in
 * milliseconds). It is built either from a Command.Read, with the time taken on this device, or
 * reflectively through the no-argument constructor. It travels between components as a Parcelable.
 */
package com.sollenex.android.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.zalrino.messageplatform.io.Command;

public class Read implements Parcelable {
    @Expose
    private long fromId;
    @Expose
    private long timestamp;
    /**
     * Boxed so a missing value stays null; writeValue and readValue keep that null across the
     * parcel.
     */
    @Expose
    private Boolean toGroup;
    @Expose
    private long toId;

    /**
     * Needed where the fields are filled reflectively, as with Gson.
     */
    public Read() {
    }

    public long getFromId() {
        return fromId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getToId() {
        return toId;
    }

    public Read(Command.Read command) {
        this.fromId = command.getFromId();
        this.toId = command.getToId();
        this.toGroup = command.getToGroup();
        // The timestamp is this device's clock when the object is built, not a value from the
        // command.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other scrambles the values.
     */
    protected Read(Parcel in) {
        fromId = in.readLong();
        timestamp = in.readLong();
        toGroup = (Boolean) in.readValue(Read.class.getClassLoader());
        toId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fromId);
        dest.writeLong(timestamp);
        dest.writeValue(toGroup);
        dest.writeLong(toId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild Read objects, and arrays of them, from a Parcel.
     */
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
