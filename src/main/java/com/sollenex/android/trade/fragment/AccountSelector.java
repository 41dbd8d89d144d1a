package com.sollenex.android.trade.fragment;

/**
 * The account choice of broker authorization, as the new-stock screens name it.
 */
public class AccountSelector {

    public interface AccountSelectListener extends AccountSelectFragment.AccountSelectListener {
    }
}
