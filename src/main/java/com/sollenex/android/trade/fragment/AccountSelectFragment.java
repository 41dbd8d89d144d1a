package com.sollenex.android.trade.fragment;

import com.sollenex.android.trade.model.TradeAccount;

/**
 * Account choice during broker authorization: the listener hears the account the user picks.
 */
public class AccountSelectFragment extends android.support.v4.app.Fragment {

    public interface AccountSelectListener {
        void onAccountSelected(TradeAccount account);
    }
}
