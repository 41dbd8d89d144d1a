/*
 * Holds a page number, an item id string and a description. Gson sees them through @Expose, and
 * Android components pass them as a Parcelable. writeToParcel writes pageId, itemId and desc in
 * that order. The protected Parcel constructor, which CREATOR calls, reads them back in the same
 * order.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class SNBPageInfo implements Parcelable {

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Expose
    private int pageId;
    @Expose
    private String itemId;
    @Expose
    private String desc;

    public SNBPageInfo(int pageId, String itemId, String desc) {
        this.pageId = pageId;
        this.itemId = itemId;
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageId);
        dest.writeString(this.itemId);
        dest.writeString(this.desc);
    }

    /**
     * Protected, so outside code builds instances with the public constructor or CREATOR. A string
     * written as null reads back as null.
     */
    protected SNBPageInfo(Parcel in) {
        this.pageId = in.readInt();
        this.itemId = in.readString();
        this.desc = in.readString();
    }

    public static final Parcelable.Creator<SNBPageInfo> CREATOR = new Parcelable.Creator<SNBPageInfo>() {
        @Override
        public SNBPageInfo createFromParcel(Parcel source) {
            return new SNBPageInfo(source);
        }

        @Override
        public SNBPageInfo[] newArray(int size) {
            return new SNBPageInfo[size];
        }
    };
}
