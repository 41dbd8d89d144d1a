package com.sollenex.android.trade.fragment;

/**
 * The account choice of broker authorization, as the new-stock screens name it.
 */
public class TradeAccountSelector {

    public interface AccountSelectListener extends AccountSelectFragment.AccountSelectListener {
    }
}
