/*
 * Carries a symbol, a name, numeric figures and display options as a Parcelable, so it can be
 * passed between Android components. Plain getters and setters hold the state. A few derived
 * checks read the flag and type codes, and getTimeZone supplies a fallback zone. writeToParcel and
 * the Parcel constructor must list the fields in exactly the same order with matching types,
 * because Parcel reads are positional; CREATOR ties that constructor to Android's unmarshalling.
 */
package com.sollenex.android.stockchart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChartStock implements Parcelable {

    /**
     * Flag codes tested by isExit and isSuspensionOrExit. The default flag of 0 matches neither.
     */
    public static final int FLAG_EXIT = 3;
    public static final int FLAG_SUSPENSION = 2;

    /**
     * Public and without accessors, yet still parcelled, fourth in order after type.
     */
    public String sybType;

    /**
     * Sentinel meaning no type has been set, which isIllegalType checks for.
     */
    private static final int DEFAULT_TYPE = -1;

    /**
     * Returned by getTimeZone whenever timeZone is null, including after unparcelling an object
     * that never had a zone set.
     */
    private static final String DEFAULT_TIME_ZONE = "Asia/Shanghai";

    private String name;
    private String symbol;
    private int type = DEFAULT_TYPE;
    private double lastClose;
    private double current;
    private float percent;
    private double volume;
    private double amount;
    private long time;
    private double tickSize;
    private int lotSize;
    private int flag;
    private double high, low;
    private List<String> tags;
    private String timeZone;
    private boolean haveHKDetailPrivilege =  false;// 是否拥有港股实时权限
    private boolean delayedTradingTime = false;// 是否延时处理美股盘前及盘后时间

    public ChartStock() {
    }

    public ChartStock(String symbol) {
        this.symbol = symbol;
    }

    /**
     * True for flag 3 or 2, and false for 0 or any other code.
     */
    public boolean isSuspensionOrExit()
    {
        return flag == FLAG_EXIT || flag == FLAG_SUSPENSION;
    }

    public boolean isExit()
    {
        return flag == FLAG_EXIT;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLastClose() {
        return lastClose;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isDelayedTradingTime() {
        return delayedTradingTime;
    }

    public void setDelayedTradingTime(boolean delayedTradingTime) {
        this.delayedTradingTime = delayedTradingTime;
    }

    /**
     * Never returns null: a null field yields Asia/Shanghai, while any non-null string is returned
     * unchanged and unvalidated.
     */
    public String getTimeZone() {
        return timeZone == null ? DEFAULT_TIME_ZONE : timeZone;
    }

    /**
     * True until setType stores something other than -1. Both the no-argument constructor and the
     * symbol constructor leave it true.
     */
    public boolean isIllegalType()
    {
        return type == DEFAULT_TYPE;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isHaveHKDetailPrivilege() {
        return haveHKDetailPrivilege;
    }

    public void setHaveHKDetailPrivilege(boolean haveHKDetailPrivilege) {
        this.haveHKDetailPrivilege = haveHKDetailPrivilege;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. Adding a field means inserting
     * matching read and write calls at the same position in both methods, or every later value is
     * misread. The raw timeZone is restored, so a null stays null.
     */
    protected ChartStock(Parcel in) {
        name = in.readString();
        symbol = in.readString();
        type = in.readInt();
        sybType = in.readString();
        lastClose = in.readDouble();
        current = in.readDouble();
        percent = in.readFloat();
        volume = in.readDouble();
        amount = in.readDouble();
        time = in.readLong();
        tickSize = in.readDouble();
        lotSize = in.readInt();
        flag = in.readInt();
        timeZone = in.readString();
        high = in.readDouble();
        low = in.readDouble();
        // createStringArrayList returns null when writeStringList was given a null list, so a null
        // tags field stays null across parcelling.
        tags = in.createStringArrayList();
        // Each boolean travels as one byte, written as 1 or 0, and any nonzero byte reads back as
        // true.
        haveHKDetailPrivilege = in.readByte() != 0;
        delayedTradingTime = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeInt(type);
        dest.writeString(sybType);
        dest.writeDouble(lastClose);
        dest.writeDouble(current);
        dest.writeFloat(percent);
        dest.writeDouble(volume);
        dest.writeDouble(amount);
        dest.writeLong(time);
        dest.writeDouble(tickSize);
        dest.writeInt(lotSize);
        dest.writeInt(flag);
        dest.writeString(timeZone);
        dest.writeDouble(high);
        dest.writeDouble(low);
        dest.writeStringList(tags);
        dest.writeByte((byte) (haveHKDetailPrivilege ? 1 : 0));
        // Reads delayedTradingTime through its getter, which returns the field unchanged.
        dest.writeByte((byte) (isDelayedTradingTime() ? 1 : 0));
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; newArray only
     * allocates an array of nulls.
     */
    @SuppressWarnings("unused")
    public static final Creator<ChartStock> CREATOR = new Creator<ChartStock>() {
        @Override
        public ChartStock createFromParcel(Parcel in) {
            return new ChartStock(in);
        }

        @Override
        public ChartStock[] newArray(int size) {
            return new ChartStock[size];
        }
    };
}
