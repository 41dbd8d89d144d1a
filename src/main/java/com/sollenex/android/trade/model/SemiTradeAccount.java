/*
 * A broker account still being set up: to TradeAccount it adds the mobile, an opening URL and a
 * status with its name and message. Parceling writes the parent's fields first and then these six
 * in a fixed order that the Parcel constructor reads back in the same order.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class SemiTradeAccount extends TradeAccount {
    @Expose
    private String mobile;
    @Expose
    private String mobileId;
    @Expose
    private String openingUrl;
    @Expose
    private Status status;
    @Expose
    private String statusMsg;
    @Expose
    private String statusName;

    public String getMobile() {
        return mobile;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getOpeningUrl() {
        return openingUrl;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getStatusName() {
        return statusName;
    }

    public SemiTradeAccount() {
    }

    protected SemiTradeAccount(Parcel in) {
        // The parent must read its fields first, as writeToParcel writes them first.
        super(in);
        mobile = in.readString();
        mobileId = in.readString();
        openingUrl = in.readString();
        // The status goes through readValue, so a null status survives the round trip.
        status = (Status) in.readValue(SemiTradeAccount.class.getClassLoader());
        statusMsg = in.readString();
        statusName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mobile);
        dest.writeString(mobileId);
        dest.writeString(openingUrl);
        // Order here must match the constructor exactly; adding a field means adding it at the
        // same place in both.
        dest.writeValue(status);
        dest.writeString(statusMsg);
        dest.writeString(statusName);
    }

    /**
     * Own CREATOR, so a parcel written by this class is rebuilt as a SemiTradeAccount and not as
     * the parent type.
     */
    public static final Creator<SemiTradeAccount> CREATOR = new Creator<SemiTradeAccount>() {
        @Override
        public SemiTradeAccount createFromParcel(Parcel in) {
            return new SemiTradeAccount(in);
        }

        @Override
        public SemiTradeAccount[] newArray(int size) {
            return new SemiTradeAccount[size];
        }
    };

    public enum Status {
        PENDING,
        SUCCESS,
        FAILED;
    }
}
