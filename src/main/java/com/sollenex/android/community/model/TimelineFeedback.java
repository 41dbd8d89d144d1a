/*
 * Holds one timeline feedback entry as an id, a name and an int type. Gson fills it through the
 * @Expose fields, or Android rebuilds it from a Parcel. writeToParcel and the Parcel constructor
 * move the three fields in the same order, and CREATOR is the entry point Android uses to unparcel
 * it.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TimelineFeedback implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private int type;

    public TimelineFeedback() {
    }

    public TimelineFeedback(long id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Must read long, string, int in exactly the order writeToParcel writes them; a mismatch
     * shifts every later read.
     */
    protected TimelineFeedback(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimelineFeedback> CREATOR = new Creator<TimelineFeedback>() {
        @Override
        public TimelineFeedback createFromParcel(Parcel in) {
            return new TimelineFeedback(in);
        }

        @Override
        public TimelineFeedback[] newArray(int size) {
            return new TimelineFeedback[size];
        }
    };
}
