/*
 * Holds one industry row that Gson fills from JSON and that Android can pass between components as
 * a Parcelable. Gson writes the annotated fields directly, while writeToParcel and the Parcel
 * constructor copy the same fields in one fixed order, so those two methods must stay in step
 * field by field. Primitive fields go through writeInt and writeLong, and the boxed Double and
 * Integer fields through writeValue, so a null survives the round trip. CREATOR is the entry point
 * Android uses to rebuild instances from a Parcel.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndustryItem implements Parcelable {

    @Expose
    private int id;
    @Expose
    @SerializedName("indClass")
    private String indClass;
    @Expose
    @SerializedName("indCode")
    private String indCode;
    @Expose
    @SerializedName("indName")
    private String indName;
    /**
     * Primitive long fields such as this one, updatedAt and time read 0 when their key is missing
     * or null, so 0 can't be told apart from an absent value.
     */
    @Expose
    @SerializedName("createdAt")
    private long createdAt;
    @Expose
    @SerializedName("updatedAt")
    private long updatedAt;
    @Expose
    @SerializedName("level")
    private int level;
    /**
     * Boxed, so a missing value stays null; this getter and the other boxed getters hand that null
     * back, and callers who unbox must check for it first.
     */
    @Expose
    @SerializedName("percent")
    private Double percent;
    @Expose
    @SerializedName("topStockSymbol")
    private String topStockSymbol;
    @Expose
    @SerializedName("topStockName")
    private String topStockName;
    @Expose
    @SerializedName("topStockPercent")
    private Double topStockPercent;
    @Expose
    @SerializedName("topStockCurrent")
    private Double topStockCurrent;
    @Expose
    @SerializedName("insuboutl")
    private Double insuboutl;
    @Expose
    @SerializedName("turnoverRate")
    private Double turnoverRate;
    @Expose
    @SerializedName("riseCount")
    private Integer riseCount;
    @Expose
    @SerializedName("flatCount")
    private Integer flatCount;
    @Expose
    @SerializedName("fallCount")
    private Integer fallCount;
    @Expose
    @SerializedName("time")
    private long time;
    @Expose
    @SerializedName("percent5m")
    private Double percent5m; //5分钟涨幅
    @Expose
    @SerializedName("volumeRatio")
    private Double volumeRatio; //量比
    @Expose
    @SerializedName("percentFive")
    private Double percentFive;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public String getIndName() {
        return indName;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public String getTopStockSymbol() {
        return topStockSymbol;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public Double getTopStockPercent() {
        return topStockPercent;
    }

    public void setTopStockPercent(Double topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public Double getTopStockCurrent() {
        return topStockCurrent;
    }

    public void setTopStockCurrent(Double topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }

    public Double getInsuboutl() {
        return insuboutl;
    }

    public void setInsuboutl(Double insuboutl) {
        this.insuboutl = insuboutl;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(Double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public Integer getRiseCount() {
        return riseCount;
    }

    public void setRiseCount(Integer riseCount) {
        this.riseCount = riseCount;
    }

    public Integer getFlatCount() {
        return flatCount;
    }

    public void setFlatCount(Integer flatCount) {
        this.flatCount = flatCount;
    }

    public Integer getFallCount() {
        return fallCount;
    }

    public void setFallCount(Integer fallCount) {
        this.fallCount = fallCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Declared explicitly because the Parcel constructor below would otherwise take away Java's
     * implicit no-argument constructor, which plain callers and Gson's default construction rely
     * on.
     */
    public IndustryItem() {
    }

    public Double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(Double percent5m) {
        this.percent5m = percent5m;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public Double getPercentFive() {
        return percentFive;
    }

    public void setPercentFive(Double percentFive) {
        this.percentFive = percentFive;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor; Android uses a nonzero flag here
        // only when the parcel carries one.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order: the Parcel constructor reads these 21 values in
        // exactly this sequence. Adding a field to one list but not the other shifts every later
        // read; for example, an extra writeInt after id would make the indClass read consume the
        // wrong bytes.
        dest.writeInt(this.id);
        // writeString accepts null, and readString gives the null back, so the String fields need
        // no tagging.
        dest.writeString(this.indClass);
        dest.writeString(this.indCode);
        dest.writeString(this.indName);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeInt(this.level);
        // writeValue stores a type tag, or a null tag, ahead of the value, so a null Double comes
        // back as null; writeDouble on this field would unbox it and throw when it is null.
        dest.writeValue(this.percent);
        dest.writeString(this.topStockSymbol);
        dest.writeString(this.topStockName);
        dest.writeValue(this.topStockPercent);
        dest.writeValue(this.topStockCurrent);
        dest.writeValue(this.insuboutl);
        dest.writeValue(this.turnoverRate);
        dest.writeValue(this.riseCount);
        dest.writeValue(this.flatCount);
        dest.writeValue(this.fallCount);
        dest.writeLong(this.time);
        dest.writeValue(this.percent5m);
        dest.writeValue(this.volumeRatio);
        dest.writeValue(this.percentFive);
    }

    /**
     * Called by CREATOR and subclasses; it expects a parcel laid out by this class's writeToParcel
     * and misreads fields or throws on any other layout.
     */
    protected IndustryItem(Parcel in) {
        this.id = in.readInt();
        this.indClass = in.readString();
        this.indCode = in.readString();
        this.indName = in.readString();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.level = in.readInt();
        // readValue rebuilds the boxed object from the tag that writeValue stored; the cast holds
        // only while the matching write still puts a Double at this position.
        this.percent = (Double) in.readValue(Double.class.getClassLoader());
        this.topStockSymbol = in.readString();
        this.topStockName = in.readString();
        this.topStockPercent = (Double) in.readValue(Double.class.getClassLoader());
        this.topStockCurrent = (Double) in.readValue(Double.class.getClassLoader());
        this.insuboutl = (Double) in.readValue(Double.class.getClassLoader());
        this.turnoverRate = (Double) in.readValue(Double.class.getClassLoader());
        // The same tagged read for the Integer counts; a null written for riseCount comes back as
        // null rather than 0.
        this.riseCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.flatCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fallCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.time = in.readLong();
        this.percent5m = (Double) in.readValue(Double.class.getClassLoader());
        this.volumeRatio = (Double) in.readValue(Double.class.getClassLoader());
        this.percentFive = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Android finds this public static field by its name when unparceling, so it must keep the
     * name CREATOR.
     */
    public static final Parcelable.Creator<IndustryItem> CREATOR = new Parcelable.Creator<IndustryItem>() {
        @Override
        public IndustryItem createFromParcel(Parcel source) {
            return new IndustryItem(source);
        }

        @Override
        public IndustryItem[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new IndustryItem[size];
        }
    };
}
