package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradeAccount implements Serializable {
    @Expose
    private boolean aid;
    @Expose
    private boolean hkTradeableAccounts;
    @Expose
    private String nickName;
    @Expose
    private String realAccountId;
    @Expose
    private boolean sDKAccount;
    @Expose
    private boolean sDKH5Account;
    @Expose
    private boolean sDKNativeAccount;
    @Expose
    private boolean successBondStatus;
    @Expose
    private boolean temporary;
    @Expose
    private String tid;
    @Expose
    private TradeBroker tradeBroker;

    public boolean getAid() {
        return aid;
    }

    public boolean getHkTradeableAccounts() {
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

    public boolean isSDKAccount() {
        return sDKAccount;
    }

    public boolean isSDKH5Account() {
        return sDKH5Account;
    }

    public boolean isSDKNativeAccount() {
        return sDKNativeAccount;
    }

    public boolean isSuccessBondStatus() {
        return successBondStatus;
    }

    public boolean isTemporary() {
        return temporary;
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

    public static class HKTradeableAccount implements Serializable {
    }
}
