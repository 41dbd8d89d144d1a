/*
 * Carries a fund type id, its parent id and a name, filled by Gson or by setters and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order: parentType, type, typeName.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FundType implements Parcelable {
    @Expose
    private int parentType;
    @Expose
    private int type;
    @Expose
    private String typeName;

    /**
     * No-argument constructor for callers that build the object field by field with setters.
     */
    public FundType() {
    }

    public int getParentType() {
        return parentType;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side would put the ints
     * into the wrong fields.
     */
    protected FundType(Parcel in) {
        parentType = in.readInt();
        type = in.readInt();
        typeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parentType);
        dest.writeInt(type);
        dest.writeString(typeName);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final Creator<FundType> CREATOR = new Creator<FundType>() {
        @Override
        public FundType createFromParcel(Parcel in) {
            return new FundType(in);
        }

        @Override
        public FundType[] newArray(int size) {
            return new FundType[size];
        }
    };
}
