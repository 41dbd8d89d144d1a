/*
 * Holds one saved draft: a key, title, body text, image name, an integer type and a timestamp.
 * DraftDao builds it through the six-argument constructor and refreshes it through the setters
 * when reading rows. Gson fills the exposed fields, and the Parcel constructor together with
 * writeToParcel lets it pass between Android components.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Entity mapped to table "DRAFT" (see DraftDao); also the Gson bean of the API.
 */
public class Draft implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String title;
    @Expose
    private String text;
    @Expose
    private String imageName;
    @Expose
    private int type;
    @Expose
    private long timestamp;

    public Draft() {
    }

    /**
     * Argument order matches the DRAFT column order that DraftDao.readEntity reads.
     */
    public Draft(long id, String title, String text, String imageName, int type, long timestamp) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.imageName = imageName;
        this.type = type;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * values into the wrong fields, so title would come back as text.
     */
    protected Draft(Parcel in) {
        id = in.readLong();
        title = in.readString();
        text = in.readString();
        imageName = in.readString();
        type = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(imageName);
        dest.writeInt(type);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild Draft objects and arrays from a
     * Parcel.
     */
    public static final Creator<Draft> CREATOR = new Creator<Draft>() {
        @Override
        public Draft createFromParcel(Parcel in) {
            return new Draft(in);
        }

        @Override
        public Draft[] newArray(int size) {
            return new Draft[size];
        }
    };
}
