package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TradeAccount implements Serializable {
    @Expose
    private String aid;
    @Expose
    private List<HKTradeableAccount> hkTradeableAccounts;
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

    public static class HKTradeableAccount implements Serializable {
        @Expose
        private String exchange;
        @Expose
        private String id;
        @Expose
        private boolean sHExchange;
        @Expose
        private boolean sZExchange;

        public String getExchange() {
            return exchange;
        }

        public String getId() {
            return id;
        }

        public boolean isSHExchange() {
            return sHExchange;
        }

        public boolean isSZExchange() {
            return sZExchange;
        }
    }
}
