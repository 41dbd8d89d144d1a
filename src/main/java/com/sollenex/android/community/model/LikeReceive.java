/*
 * Describes one received like: the user who gave it, when it was given, the comment or status it
 * points to, and a type string. Gson fills it from the exposed fields, and the Parcelable methods
 * copy it field by field. Nested objects go through writeValue, and plain values go through
 * writeString or writeLong. The read order in the parcel constructor must mirror the write order
 * exactly, or every later field is read from the wrong bytes.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class LikeReceive implements Parcelable {
    @Expose
    private Comment comment;
    @Expose
    private String createdAt;
    @Expose
    private long id;
    @Expose
    private Status status;
    @Expose
    private String type;
    @Expose
    private User user;

    public LikeReceive() {
    }

    public Comment getComment() {
        return comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    protected LikeReceive(Parcel in) {
        // readValue uses this class's loader to find the class recorded in the parcel. It returns
        // null wherever a null was written.
        comment = (Comment) in.readValue(LikeReceive.class.getClassLoader());
        createdAt = in.readString();
        id = in.readLong();
        status = (Status) in.readValue(LikeReceive.class.getClassLoader());
        type = in.readString();
        user = (User) in.readValue(LikeReceive.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(comment);
        dest.writeString(createdAt);
        dest.writeLong(id);
        dest.writeValue(status);
        dest.writeString(type);
        dest.writeValue(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LikeReceive> CREATOR = new Creator<LikeReceive>() {
        @Override
        public LikeReceive createFromParcel(Parcel in) {
            return new LikeReceive(in);
        }

        @Override
        public LikeReceive[] newArray(int size) {
            return new LikeReceive[size];
        }
    };
}
