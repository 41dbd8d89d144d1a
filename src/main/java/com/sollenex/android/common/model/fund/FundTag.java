/*
 * Pairs an int tag category with a tag name and parcels them as an int followed by a string, the
 * order its constructor reads them back in; FundDes keeps lists of it.
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FundTag implements Parcelable{
    @Expose
    public int category; //标签类型
    @Expose
    public String name;//标签名称

    public FundTag() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A category absent from the JSON stays at the int default 0.
        out.writeInt(this.category);
        out.writeString(this.name);
    }

    protected FundTag(Parcel in) {
        this.category = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<FundTag> CREATOR = new Creator<FundTag>() {
        @Override
        public FundTag createFromParcel(Parcel source) {
            return new FundTag(source);
        }

        @Override
        public FundTag[] newArray(int size) {
            return new FundTag[size];
        }
    };
}
