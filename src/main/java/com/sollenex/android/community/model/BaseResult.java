/*
 * Base data object that receives the JSON "_source" field through Gson into traceSource and writes
 * it to and from a Parcel as a single string.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResult implements Parcelable {

    /**
     * 数据的来源字段
     */
    @Expose
    @SerializedName("_source")
    private String traceSource;

    public BaseResult() {
    }

    /**
     * Reads the one string that writeToParcel writes; both must keep the same order if fields are
     * added.
     */
    protected BaseResult(Parcel in) {
        traceSource = in.readString();
    }

    public String getTraceSource() {
        return traceSource;
    }

    public void setTraceSource(String traceSource) {
        this.traceSource = traceSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceSource);
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "traceSource='" + traceSource + '\'' +
                '}';
    }
}
