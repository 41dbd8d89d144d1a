/*
 * Holds one issue open for online subscription, either a new share or a convertible bond as given
 * by type. It is filled from JSON through Gson and carried between Android components as a
 * Parcelable. Fields marked @Expose come from the server JSON. The cached date string and the two
 * delegate fields carry no @Expose, so a Gson instance built to require it leaves them alone. The
 * Parcel constructor and writeToParcel must walk the same fields in the same order, because a
 * Parcel holds values by position and not by name. Nullable prices and quantities go through the
 * paired ParcelUtils helpers for Double, while primitives use the plain Parcel calls.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.ParcelUtils;

/**
 * The public no-argument constructor gives an empty instance for Gson or callers to fill, while
 * CREATOR and the protected Parcel constructor are the way back from a Parcel.
 */
public class SubscribableStock implements Parcelable {
    /**
     * Values the type field may hold, matching the codes noted on that field and the identical
     * constants in SubscribableRecord's sibling SubscribeRecord.
     */
    public static final int TYPE_STOCK = 1;
    public static final int TYPE_BONDS = 2;
    private String formattedOnlSubbegDate;
    @Expose
    private String code;
    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private Double onlActissqty;
    @Expose
    private Double issPrice;
    @Expose
    private Double onlSubMaxqty;
    @Expose
    private long onlSubbegDate;
    @Expose
    private Double underlyingCurrent;
    @Expose
    private Double redemptionPrice;
    @Expose
    private Double conversionPrice;
    @Expose
    private long timestamp;
    @Expose
    private String onlSubcode;
    /**
     * The JSON key differs from the field name, so renaming the field keeps parsing intact but
     * changing the annotation breaks it; as a primitive double it reads 0.0 when the key is
     * absent.
     */
    @Expose
    @SerializedName("online_pur_quantity_unit")
    private double lotSize;
    @Expose
    private int type; // 1: 新股申购  2：可转债申购
    @Expose
    private String exchange;
    /**
     * Starts true, so an instance whose flag was never set reports success; it travels in the
     * Parcel as a single byte.
     */
    private boolean delegateSucceed = true;
    private String delegateFailedMessage;

    public SubscribableStock() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote: name, code, symbol, the numeric fields,
     * type, onlSubcode, lotSize, exchange, then the two delegate fields; adding or moving a read
     * without the matching write shifts every later value.
     */
    protected SubscribableStock(Parcel in) {
        name = in.readString();
        code = in.readString();
        symbol = in.readString();
        onlActissqty = ParcelUtils.readNullableDouble(in);
        issPrice = ParcelUtils.readNullableDouble(in);
        onlSubMaxqty = ParcelUtils.readNullableDouble(in);
        onlSubbegDate = in.readLong();
        underlyingCurrent = ParcelUtils.readNullableDouble(in);
        redemptionPrice = ParcelUtils.readNullableDouble(in);
        conversionPrice = ParcelUtils.readNullableDouble(in);
        type = in.readInt();
        onlSubcode = in.readString();
        lotSize = in.readDouble();
        exchange = in.readString();
        // Byte 1 means true and any other value false, matching the 1 or 0 written in
        // writeToParcel.
        delegateSucceed = in.readByte() == 1;
        delegateFailedMessage = in.readString();
    }

    public Double getOnlActissqty() {
        return onlActissqty;
    }

    public void setOnlActissqty(Double onlActissqty) {
        this.onlActissqty = onlActissqty;
    }

    public Double getIssPrice() {
        return issPrice;
    }

    public void setIssPrice(Double issPrice) {
        this.issPrice = issPrice;
    }

    public Double getOnlSubMaxqty() {
        return onlSubMaxqty;
    }

    public void setOnlSubMaxqty(Double onlSubMaxqty) {
        this.onlSubMaxqty = onlSubMaxqty;
    }

    public long getOnlSubbegDate() {
        return onlSubbegDate;
    }

    public void setOnlSubbegDate(long onlSubbegDate) {
        this.onlSubbegDate = onlSubbegDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Double getUnderlyingCurrent() {
        return underlyingCurrent;
    }

    public void setUnderlyingCurrent(Double underlyingCurrent) {
        this.underlyingCurrent = underlyingCurrent;
    }

    public Double getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(Double redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public Double getConversionPrice() {
        return conversionPrice;
    }

    public void setConversionPrice(Double conversionPrice) {
        this.conversionPrice = conversionPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Formats onlSubbegDate with DateUtil.DATE_FORMAT on the first call, stores the string, and
     * returns the stored string on every later call.
     */
    public String getFormattedOnlSubbegDate() {
        if (formattedOnlSubbegDate == null) {
            formattedOnlSubbegDate = DateUtil.format(onlSubbegDate, DateUtil.DATE_FORMAT);
        }
        return formattedOnlSubbegDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOnlSubcode() {
        return onlSubcode;
    }

    public void setOnlSubcode(String onlSubcode) {
        this.onlSubcode = onlSubcode;
    }

    public double getLotSize() {
        return lotSize;
    }

    public void setLotSize(double lotSize) {
        this.lotSize = lotSize;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * The order here fixes the layout read by the Parcel constructor; the formatted date cache is
     * not part of it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(symbol);
        ParcelUtils.writeNullableDouble(dest, onlActissqty);
        ParcelUtils.writeNullableDouble(dest, issPrice);
        ParcelUtils.writeNullableDouble(dest, onlSubMaxqty);
        dest.writeLong(onlSubbegDate);
        ParcelUtils.writeNullableDouble(dest, underlyingCurrent);
        ParcelUtils.writeNullableDouble(dest, redemptionPrice);
        ParcelUtils.writeNullableDouble(dest, conversionPrice);
        dest.writeInt(type);
        dest.writeString(onlSubcode);
        dest.writeDouble(lotSize);
        dest.writeString(exchange);
        dest.writeByte((byte) (delegateSucceed ? 1 : 0));
        dest.writeString(delegateFailedMessage);
    }

    /**
     * Zero declares that the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild single instances and arrays when unparceling; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<SubscribableStock> CREATOR = new Creator<SubscribableStock>() {
        @Override
        public SubscribableStock createFromParcel(Parcel in) {
            return new SubscribableStock(in);
        }

        @Override
        public SubscribableStock[] newArray(int size) {
            return new SubscribableStock[size];
        }
    };

    public boolean isDelegateSucceed() {
        return delegateSucceed;
    }

    public void setDelegateSucceed(boolean delegateSucceed) {
        this.delegateSucceed = delegateSucceed;
    }

    public String getDelegateFailedMessage() {
        return delegateFailedMessage;
    }

    public void setDelegateFailedMessage(String delegateFailedMessage) {
        this.delegateFailedMessage = delegateFailedMessage;
    }
}
