/*
 * Shows one broker account as a row: the constructor inflates the layout, wires the unlock and
 * action-button clicks, builds the three fixed buttons and then calls bindAccount. bindAccount
 * works out the shown name and the lock from the current account, and each path that changes the
 * account, its token state or the hidden-assets flag ends in bindAccount or showBalance so the
 * texts follow. refresh asks the server for fund info and keeps the first entry's fetch balance in
 * a field that showBalance reads. Buttons are told apart only by their localized names, so
 * createAction and onAction must use the same string resources.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.TradeRedDotManager;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeActionConfig;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;
import com.sollenex.android.trade.view.TradeActionButtonLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One broker account on the trade home: its name (a tap chooses another account), its funds,
 * the action buttons (records, bank transfer, new shares) and, while the account has no write
 * token, a lock with the way to authorize it.
 */
public class TradeItemAccountView extends AbstractTradeItemAccountView {

    /**
     * Host fragment: it gives the context, supplies the activity for authorization, starts the
     * chosen screens and answers isAlive.
     */
    private final TradeFragment fragment;
    private TradeAccount account;
    /**
     * Written only by bindAccount, from BrokerAuthHelper.needsAuth; storeLockingState saves it
     * under this account's aid.
     */
    private boolean locked;
    private boolean assetsHidden;
    /**
     * Last fetch balance from refresh; while null the row shows "--". clear resets it to null but
     * does not redraw.
     */
    private String fetchBalance;

    private final TextView brokerNameView;
    private final TextView balanceView;
    private final View lockView;
    private final TradeActionButtonLayout actionLayout;

    public TradeItemAccountView(TradeFragment fragment, TradeAccount account) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.account = account;
        LayoutInflater.from(getContext()).inflate(R.layout.trade_item_account_view, this, true);
        brokerNameView = (TextView) findViewById(R.id.broker_name);
        balanceView = (TextView) findViewById(R.id.trade_fetch_balance);
        lockView = findViewById(R.id.trade_account_lock);
        actionLayout = (TradeActionButtonLayout) findViewById(R.id.trade_actions_line_1);
        // Read once here; later changes arrive through setAssetsHidden.
        assetsHidden = PrivilegePreferences.getBoolean(getContext(), "assets_info_hide", false);

        findViewById(R.id.trade_account_unlock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
        actionLayout.setOnTradeActionButtonClickListener(new TradeActionButtonLayout.OnTradeActionButtonClickListener() {
            @Override
            public void onActionButtonClick(TradeActionButtonLayout layout, TradeActionConfig config) {
                onAction(config);
            }
        });
        // Buttons and red dots are built before the account is bound, so the row is complete even
        // before any fund data comes.
        setActionConfigs(null);
        bindAccount();
    }

    private void bindAccount() {
        String nickName = account.getNickName();
        // With no broker object the tid is shown as the name.
        String brokerName = account.getTradeBroker() == null ? account.getTid() : account.getTradeBroker().getTraderName();
        // Example: broker "Alpha" with nickname "main" shows "Alpha main"; a null or empty
        // nickname shows just "Alpha".
        brokerNameView.setText(nickName == null || nickName.length() == 0 ? brokerName : brokerName + " " + nickName);
        // The lock is worked out again on each bind, so a token change shows only once bindAccount
        // runs again.
        locked = BrokerAuthHelper.needsAuth(getContext(), account);
        lockView.setVisibility(locked ? VISIBLE : GONE);
        showBalance();
    }

    private void unlock() {
        // On success the name and lock are bound again and the balance is fetched; on failure the
        // row stays as it was.
        BrokerAuthHelper.authorize("70005", account, (BaseActivity) fragment.getActivity(),
                new BrokerAuthHelper.BrokerAuthListener() {
                    @Override
                    public void onSuccess() {
                        bindAccount();
                        refresh();
                    }

                    @Override
                    public void onFailure() {
                    }
                }).start();
    }

    private void showBalance() {
        // Hidden assets win over any value: hidden gives "****"; otherwise a null balance gives
        // "--" and any other value is shown as it is.
        balanceView.setText(assetsHidden ? "****" : fetchBalance == null ? "--" : fetchBalance);
    }

    /**
     * The local buttons stand first; a server config with the same name adds nothing.
     */
    public void setActionConfigs(List<TradeActionConfig> configs) {
        // The order added here is the order the buttons appear in.
        List<TradeActionConfig> actions = new ArrayList<>();
        actions.add(createAction("trade_icon_record", R.string.trade_history));
        actions.add(createAction("trade_icon_transfer", R.string.bank_transfer));
        actions.add(createAction("trade_icon_new_stock", R.string.trade_get_new_stock));
        // Old buttons are removed first so repeated calls do not stack duplicates.
        actionLayout.removeAllViews();
        for (TradeActionConfig config : actions) {
            actionLayout.addActionButton(config);
        }
        // Red dots are applied again to the rebuilt buttons.
        refreshActionNotify();
    }

    private TradeActionConfig createAction(String icon, int name) {
        TradeActionConfig config = new TradeActionConfig();
        config.setIcon(icon);
        config.setName(getContext().getString(name));
        return config;
    }

    private void onAction(TradeActionConfig config) {
        Intent intent;
        Bundle args = new Bundle();
        // Matching is by display name, so it depends on createAction using these same resource
        // ids; a name matching none of the three returns without starting anything.
        if (getContext().getString(R.string.trade_history).equals(config.getName())) {
            args.putParcelable(TradeHistoryFragment.EXTRA_TRADE_ACCOUNT, account);
            intent = SingleFragmentActivity.createIntent(getContext(), TradeHistoryFragment.class, args);
        } else if (getContext().getString(R.string.bank_transfer).equals(config.getName())) {
            args.putString(BankTransferContainerFragment.ARG_AID, account.getAid());
            intent = SingleFragmentActivity.createIntent(getContext(), BankTransferContainerFragment.class, args);
        } else if (getContext().getString(R.string.trade_get_new_stock).equals(config.getName())) {
            args.putParcelable(NewStockSubscribeContainerFragment.ARG_TRADE_ACCOUNT, account);
            intent = SingleFragmentActivity.createIntent(getContext(), NewStockSubscribeContainerFragment.class, args);
        } else {
            return;
        }
        fragment.startActivity(intent);
    }

    public void refreshActionNotify() {
        // A null red-dot set leaves the buttons' current dots untouched.
        if (TradeRedDotManager.getRedDots() != null) {
            actionLayout.updateRedDots(TradeRedDotManager.getRedDots());
        }
    }

    public TradeAccount getTradeAccount() {
        return account;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setAssetsHidden(boolean hidden) {
        assetsHidden = hidden;
        showBalance();
    }

    public void refreshStockColor() {
        showBalance();
    }

    public void onTokenExpiresChanged() {
        bindAccount();
    }

    /**
     * The write token lasts as long as the setting for this broker says; being away longer drops
     * it and locks the account.
     */
    public void checkLockTimeout(long offlineStartTime) {
        // Minutes come from a per-tid preference, falling back to the default expiry value when
        // none is stored.
        int minutes = PrivilegePreferences.getInt(getContext(),
                PrivilegePreferences.getRecordExpandedKey(account.getTid()), TradeTokenExpiresTime.defaultValue().value());
        // The 1000L keeps the product in long arithmetic. Example: 30 minutes gives 1,800,000 ms,
        // so an absence of exactly 30 minutes or more clears the token (the test is >=), while 29
        // minutes keeps it.
        if (System.currentTimeMillis() - offlineStartTime >= minutes * 60 * 1000L) {
            UserSession.getInstance().clearTradeToken(account.getTid());
        }
        // Runs whether or not the token was cleared, so the lock matches the current token state.
        bindAccount();
    }

    public void storeLockingState() {
        // Key is per aid, so each account keeps its own flag.
        PrivilegePreferences.putBoolean(getContext(), "trade_account_locked_" + account.getAid(), locked);
    }

    @Override
    public void clear() {
        fetchBalance = null;
    }

    @Override
    public void setAccount(TradeAccount selectedAccount) {
        // Replaces the account and rebinds at once; the old balance stays on screen until refresh
        // runs.
        account = selectedAccount;
        bindAccount();
    }

    @Override
    public TradeAccount getAccount() {
        return account;
    }

    @Override
    public void refresh() {
        // Asynchronous. A null or empty list keeps the previous balance but still redraws; a
        // failure changes nothing.
        ApiSession.getHttpClient().getAccountFundInfo(account.getAid(), account.getTid(),
                new HttpCallback<List<AccountFundInfo>>() {
                    @Override
                    public void onSuccess(List<AccountFundInfo> result) {
                        if (result != null && result.size() > 0) {
                            fetchBalance = result.get(0).getFetchBalance();
                        }
                        showBalance();
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                    }
                });
    }

    @Override
    public void setChooseBrokerClickListener(OnClickListener clickListener) {
        // The broker name doubles as the control for choosing another account.
        brokerNameView.setOnClickListener(clickListener);
    }

    @Override
    public boolean isAlive() {
        return fragment.isAlive();
    }

    @Override
    public void clearState() {
    }

    @Override
    public void onSelected() {
        // Becoming selected fetches the funds again.
        refresh();
    }

    @Override
    public void onDeselected() {
    }
}
