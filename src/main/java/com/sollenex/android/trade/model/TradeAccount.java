/*
 * Describes one broker trading account as parsed by Gson, with its ids, nickname, SDK flags, bond
 * and temporary flags, a broker and any linked exchange accounts, and moves it between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with each boolean as one byte, so the two must change together. The
 * nested HKTradeableAccount list and the TradeBroker travel inside the parcel through writeValue,
 * which accepts them because both types are Serializable.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TradeAccount implements Parcelable {
    @Expose
    private String aid;
    @Expose
    private List<HKTradeableAccount> hkTradeableAccounts;
    @Expose
    private String nickName;
    @Expose
    private String realAccountId;
    @Expose
    private boolean sdkH5Account;
    @Expose
    private boolean sdkNativeAccount;
    @Expose
    private boolean successBondStatus;
    @Expose
    private boolean temporary;
    @Expose
    private String tid;
    @Expose
    private TradeBroker tradeBroker;

    public TradeAccount() {
    }

    public String getAid() {
        return aid;
    }

    public List<HKTradeableAccount> getHkTradeableAccounts() {
        return hkTradeableAccounts;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealAccountId() {
        return realAccountId;
    }

    public String getTid() {
        return tid;
    }

    public TradeBroker getTradeBroker() {
        return tradeBroker;
    }

    public boolean isSuccessBondStatus() {
        return successBondStatus;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTradeBroker(TradeBroker tradeBroker) {
        this.tradeBroker = tradeBroker;
    }

    /**
     * 通过券商 SDK 接入的账户（H5 或原生）
     */
    public boolean isSDKAccount() {
        // True when either SDK flag is set; false only when both are false.
        return sdkH5Account || sdkNativeAccount;
    }

    public boolean isSDKH5Account() {
        return sdkH5Account;
    }

    public boolean isSDKNativeAccount() {
        return sdkNativeAccount;
    }

    /**
     * Mirrors writeToParcel field for field; a read out of order or a skipped read takes the bytes
     * meant for another field, shifting every later value.
     */
    protected TradeAccount(Parcel in) {
        aid = in.readString();
        // readValue hands back what writeValue stored, or null if the field was null when written;
        // the cast is unchecked.
        hkTradeableAccounts = (List<HKTradeableAccount>) in.readValue(TradeAccount.class.getClassLoader());
        nickName = in.readString();
        realAccountId = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written in writeToParcel.
        sdkH5Account = in.readByte() != 0;
        sdkNativeAccount = in.readByte() != 0;
        successBondStatus = in.readByte() != 0;
        temporary = in.readByte() != 0;
        tid = in.readString();
        tradeBroker = (TradeBroker) in.readValue(TradeAccount.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeValue(hkTradeableAccounts);
        dest.writeString(nickName);
        dest.writeString(realAccountId);
        dest.writeByte((byte) (sdkH5Account ? 1 : 0));
        dest.writeByte((byte) (sdkNativeAccount ? 1 : 0));
        dest.writeByte((byte) (successBondStatus ? 1 : 0));
        dest.writeByte((byte) (temporary ? 1 : 0));
        dest.writeString(tid);
        dest.writeValue(tradeBroker);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds an account through the Parcel constructor.
     */
    public static final Creator<TradeAccount> CREATOR = new Creator<TradeAccount>() {
        @Override
        public TradeAccount createFromParcel(Parcel in) {
            return new TradeAccount(in);
        }

        @Override
        public TradeAccount[] newArray(int size) {
            return new TradeAccount[size];
        }
    };

    public static class HKTradeableAccount implements Serializable {
        @Expose
        private String exchange;
        @Expose
        private boolean hkTradePrivilege;
        @Expose
        private String id;

        public String getExchange() {
            return exchange;
        }

        public String getId() {
            return id;
        }

        public boolean hasHkTradePrivilege() {
            return hkTradePrivilege;
        }

        public boolean isSHExchange() {
            // A null exchange or any other code gives false here, and likewise in isSZExchange.
            return "SHEX".equals(exchange);
        }

        public boolean isSZExchange() {
            return "SZEX".equals(exchange);
        }
    }
}
