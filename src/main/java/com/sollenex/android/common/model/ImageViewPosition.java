/*
 * Carries an image's tag and its on-screen rectangle (left, top, width and height) through an
 * Android Parcel. writeToParcel and the Parcel constructor must use the same field order, the
 * string first and then the four ints, because Parcel reads are positional.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageViewPosition implements android.os.Parcelable {

    public String urlTag;
    public int left;
    public int top;
    public int width;
    public int height;

    public ImageViewPosition(String urlTag, int left, int top, int width, int height) {
        this.urlTag = urlTag;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value.
     */
    public ImageViewPosition(Parcel in) {
        this.urlTag = in.readString();
        this.left = in.readInt();
        this.top = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.urlTag);
        dest.writeInt(this.left);
        dest.writeInt(this.top);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field. It rebuilds instances through the Parcel constructor above.
     */
    public static final Parcelable.Creator<ImageViewPosition> CREATOR = new Parcelable.Creator<ImageViewPosition>() {
        @Override
        public ImageViewPosition createFromParcel(Parcel source) {
            return new ImageViewPosition(source);
        }

        @Override
        public ImageViewPosition[] newArray(int size) {
            return new ImageViewPosition[size];
        }
    };
}
