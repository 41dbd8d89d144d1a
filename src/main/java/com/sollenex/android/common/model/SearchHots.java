/*
 * Describes one hot-search entry: key, type and target strings plus the numbers current and
 * percent, all marked @Expose for Gson. The only public constructor takes no arguments, so
 * instances come from Gson, from the setters, or from a Parcel through CREATOR.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class SearchHots implements Parcelable {

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    @Expose
    private String key;
    @Expose
    private String type;
    @Expose
    private String target;
    @Expose
    private double current;
    @Expose
    private double percent;

    /**
     * Leaves the three strings null and both doubles at 0.0 until they are set. Gson can use this
     * constructor when deserializing.
     */
    public SearchHots() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes key, type, target, current and percent in that order. The Parcel constructor reads
     * them in the same order; any mismatch would make later values be misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.type);
        dest.writeString(this.target);
        dest.writeDouble(this.current);
        dest.writeDouble(this.percent);
    }

    /**
     * Mirrors writeToParcel field for field. Adding a field means adding it at the same position
     * in both methods.
     */
    protected SearchHots(Parcel in) {
        this.key = in.readString();
        this.type = in.readString();
        this.target = in.readString();
        this.current = in.readDouble();
        this.percent = in.readDouble();
    }

    public static final Parcelable.Creator<SearchHots> CREATOR = new Parcelable.Creator<SearchHots>() {
        @Override
        public SearchHots createFromParcel(Parcel source) {
            return new SearchHots(source);
        }

        @Override
        public SearchHots[] newArray(int size) {
            return new SearchHots[size];
        }
    };
}
