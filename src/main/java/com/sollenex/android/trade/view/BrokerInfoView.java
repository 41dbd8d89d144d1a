/*
 * Header row that shows the chosen trading account: broker logo, broker name and account id. When
 * several accounts exist, a tap opens TradeAccountPicker to choose another. With no account it
 * shows a "no broker available" text and an entry link that opens the broker configuration page.
 * setAccounts and showAccount drive the display, and a pick comes back through onAccountSelected.
 * That callback updates the view, notifies the AccountChangedListener, and records the choice
 * through TradeAccountManager.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

public class BrokerInfoView extends LinearLayout implements View.OnClickListener, TradeAccountPicker.OnAccountSelectedListener {
    private Context context;

    private LinearLayout accountLayout;
    private ImageView logoView;
    private TextView nameView;
    private TextView entryView;
    private ImageView chooseView;

    private AccountChangedListener accountChangedListener;

    private TradeAccount selectedAccount;
    private ArrayList<TradeAccount> accounts;

    public BrokerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as parent for layout params but not attached, then added as the only
        // child at the end of initViews.
        View containerView = inflater.inflate(R.layout.trade_broker_info_layout, this, false);

        accountLayout = (LinearLayout) containerView.findViewById(R.id.order_broker_layout);
        logoView = (ImageView) containerView.findViewById(R.id.order_broker_logo);
        nameView = (TextView) containerView.findViewById(R.id.order_broker_name);
        entryView = (TextView) containerView.findViewById(R.id.order_broker_entry);
        chooseView = (ImageView) containerView.findViewById(R.id.order_broker_choose);

        entryView.setOnClickListener(this);

        // Starts in the empty state, the same one showAccount(null) produces.
        nameView.setText("暂无可用券商");
        entryView.setVisibility(View.VISIBLE);
        chooseView.setVisibility(View.GONE);

        addView(containerView);
    }

    public void showAccount(TradeAccount account) {
        selectedAccount = account;
        if (account == null) {
            nameView.setText("暂无可用券商");
            entryView.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            // Clearing the list keeps onClick from opening the picker with no account; setAccounts
            // assigns its list after this call and so can restore it.
            accounts = null;
        } else {
            // The format string receives the broker name and the real account id, in that order.
            nameView.setText(String.format(getContext().getString(R.string.broker_name_and_account_nickname),
                    account.getTradeBroker().getTraderName(), account.getRealAccountId()));
            // This branch leaves chooseView alone; its visibility is set by setAccounts or
            // setSelectable.
            entryView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(account.getTradeBroker().getTraderLogo(), logoView);
        }
    }

    public void setAccounts(TradeAccount account, ArrayList<TradeAccount> accounts) {
        showAccount(account);
        this.accounts = accounts;
        // A null list or one with more than one account shows the arrow and makes the row
        // clickable: 3 accounts show it, while 1 or 0 hide it. With a null list the arrow still
        // shows, but onClick then opens nothing.
        if (this.accounts != null && this.accounts.size() <= 1) {
            chooseView.setVisibility(View.GONE);
            accountLayout.setOnClickListener(null);
        } else {
            chooseView.setVisibility(View.VISIBLE);
            accountLayout.setOnClickListener(this);
        }
    }

    public void setSelectable(boolean selectable) {
        if (selectable) {
            if (accounts != null && accounts.size() <= 1) {
                chooseView.setVisibility(View.GONE);
                accountLayout.setOnClickListener(null);
            } else {
                chooseView.setVisibility(View.VISIBLE);
                accountLayout.setOnClickListener(this);
            }
        } else {
            chooseView.setVisibility(View.GONE);
        }
        // Runs last because setOnClickListener marks the row clickable; with false the row ignores
        // taps even though its listener stays set.
        accountLayout.setClickable(selectable);
    }

    @Override
    public void onClick(View v) {
        if (v == accountLayout) {
            // The picker opens only when an account is shown and there are at least two to choose
            // from.
            if (selectedAccount != null && accounts != null && accounts.size() > 1) {
                showAccountPicker();
            }
        } else if (v == entryView) {
            UrlOpener.open(UrlBuilder.getFullUrl("/broker/config"), context);
        }
    }

    private void showAccountPicker() {
        TradeAccountPicker picker = new TradeAccountPicker(context, selectedAccount, accounts, this);
        picker.show();
    }

    public void setOnAccountChangedListener(AccountChangedListener listener) {
        this.accountChangedListener = listener;
    }

    @Override
    public void onAccountSelected(TradeAccount account) {
        // A change means one side is null and the other is not, or the aids differ;
        // TextUtils.equals lets either aid be null. Picking the account already shown does
        // nothing.
        boolean accountChanged = (selectedAccount == null && account != null) ||
                (selectedAccount != null && account == null) ||
                (selectedAccount != null && account != null && !TextUtils.equals(account.getAid(),
                        selectedAccount.getAid()));
        if (accountChanged) {
            showAccount(account);
            if (accountChangedListener != null) {
                accountChangedListener.onAccountChanged(account);
            }
            // The list's selection mark and the saved choice are updated only after the view and
            // listener have been told of the change.
            TradeAccountManager.markSelected(accounts, account);
            TradeAccountManager.saveSelectedAccount(account);
        }

    }

    public interface AccountChangedListener {
        public void onAccountChanged(TradeAccount account);
    }
}
