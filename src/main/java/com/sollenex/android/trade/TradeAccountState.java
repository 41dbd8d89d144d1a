/*
 * Pairs a trade account with a checked flag. Both values are set once in the constructor, and this
 * class only reads them afterwards.
 */
package com.sollenex.android.trade;

import com.sollenex.android.trade.model.TradeAccount;

/**
 * 交易账户及其选中状态
 */
public class TradeAccountState {
    private TradeAccount account;
    private boolean checked;

    public TradeAccountState(TradeAccount account, boolean isChecked) {
        this.account = account;
        checked = isChecked;
    }

    public TradeAccount getAccount() {
        return account;
    }

    public boolean isChecked() {
        return checked;
    }
}
