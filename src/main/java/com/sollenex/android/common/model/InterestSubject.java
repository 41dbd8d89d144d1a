/*
 * A selectable subject with an id, a name, plain and selected icon URLs and a target page, parsed
 * from JSON and passed between components as a Parcelable. The parcel constructor must read the
 * fields in the same order that writeToParcel writes them, or every value after the first mismatch
 * lands in the wrong field.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class InterestSubject implements Parcelable {
    @Expose
    private String iconUrl;
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private boolean selected;
    @Expose
    private String selectedIconUrl;
    @Expose
    private String targetPage;

    public InterestSubject() {
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public String getTargetPage() {
        return targetPage;
    }

    /**
     * The only setter, so selection is the one field toggled in place after parsing.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads iconUrl, id, name, selected, selectedIconUrl and targetPage in that order; selected
     * travels as one byte, and any nonzero byte reads back as true.
     */
    protected InterestSubject(Parcel in) {
        iconUrl = in.readString();
        id = in.readLong();
        name = in.readString();
        selected = in.readByte() != 0;
        selectedIconUrl = in.readString();
        targetPage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        dest.writeLong(id);
        dest.writeString(name);
        // Writes 1 or 0 so that the readByte() != 0 test in the parcel constructor restores the
        // flag.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(selectedIconUrl);
        dest.writeString(targetPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel rebuilds instances from the stream through createFromParcel; newArray only allocates.
     */
    public static final Creator<InterestSubject> CREATOR = new Creator<InterestSubject>() {
        @Override
        public InterestSubject createFromParcel(Parcel in) {
            return new InterestSubject(in);
        }

        @Override
        public InterestSubject[] newArray(int size) {
            return new InterestSubject[size];
        }
    };
}
