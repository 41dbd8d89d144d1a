/*
 * Groups a list of timeline statuses with a list of tags and an integer type; Gson fills it, and
 * it is passed as a Parcelable. Both lists go through writeValue and readValue, which write and
 * read each element by its own type, so every element must be a type Parcel can hold. The type int
 * comes last on both sides.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PublicTimelineHot implements Parcelable {
    @Expose
    private List<PublicTimelineStatus> items;
    @Expose
    private List<HotTag> tags;
    @Expose
    private int type;

    public PublicTimelineHot() {
    }

    public List<PublicTimelineStatus> getItems() {
        return items;
    }

    public List<HotTag> getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    protected PublicTimelineHot(Parcel in) {
        // These casts are unchecked. The actual element classes come from what was written, and
        // they are found through this class's loader.
        items = (List<PublicTimelineStatus>) in.readValue(PublicTimelineHot.class.getClassLoader());
        tags = (List<HotTag>) in.readValue(PublicTimelineHot.class.getClassLoader());
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(items);
        dest.writeValue(tags);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicTimelineHot> CREATOR = new Creator<PublicTimelineHot>() {
        @Override
        public PublicTimelineHot createFromParcel(Parcel in) {
            return new PublicTimelineHot(in);
        }

        @Override
        public PublicTimelineHot[] newArray(int size) {
            return new PublicTimelineHot[size];
        }
    };
}
