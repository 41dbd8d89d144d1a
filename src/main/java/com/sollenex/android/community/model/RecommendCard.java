/*
 * A generic card holding a list of elements and an id; Gson fills it, and it is passed as a
 * Parcelable.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RecommendCard<T> implements Parcelable {
    @Expose
    private List<T> elements;
    @Expose
    private long rid;

    public RecommendCard() {
    }

    public List<T> getElements() {
        return elements;
    }

    public long getRid() {
        return rid;
    }

    protected RecommendCard(Parcel in) {
        // T is erased at run time, so this cast cannot check element types. The elements come back
        // as whatever classes were written.
        elements = (List<T>) in.readValue(RecommendCard.class.getClassLoader());
        rid = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(elements);
        dest.writeLong(rid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR uses the raw type, so callers get an unparameterized RecommendCard and must cast it
     * themselves.
     */
    public static final Creator<RecommendCard> CREATOR = new Creator<RecommendCard>() {
        @Override
        public RecommendCard createFromParcel(Parcel in) {
            return new RecommendCard(in);
        }

        @Override
        public RecommendCard[] newArray(int size) {
            return new RecommendCard[size];
        }
    };
}
