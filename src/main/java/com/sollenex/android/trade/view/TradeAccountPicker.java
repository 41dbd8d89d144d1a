/*
 * Lets the user pick a trade account from a list shown in a CommonDialog. Tapping a row closes the
 * dialog, notifies the listener, then passes the account list and the chosen account to
 * TradeAccountManager and makes that account current. The dialog's button callback instead reports
 * the account given at construction. dismissIfShowing can close something only after show has
 * created the dialog.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.adapter.TradeAccountAdapter;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

public class TradeAccountPicker {

    public interface OnAccountSelectedListener {
        void onAccountSelected(TradeAccount account);
    }

    private final Context context;
    private final ArrayList<TradeAccount> accounts;
    private final OnAccountSelectedListener listener;
    private CommonDialog dialog;
    private TradeAccount selectedAccount;

    public TradeAccountPicker(Context context, TradeAccount selectedAccount, ArrayList<TradeAccount> accounts, OnAccountSelectedListener listener) {
        this.context = context;
        this.selectedAccount = selectedAccount;
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Each call builds a new ListView and dialog and overwrites the dialog field, so
     * dismissIfShowing only reaches the latest one.
     */
    public void show() {
        ListView listView = new ListView(context);
        listView.setDivider(ResourceUtils.getDrawable(R.attr.attr_toolbar_line_color, context.getTheme()));
        listView.setDividerHeight(1);
        TradeAccountAdapter adapter = new TradeAccountAdapter(context, selectedAccount);
        adapter.setItems(accounts);
        listView.setAdapter(adapter);
        // More than three accounts caps the list at 210 dp, so it scrolls. Otherwise no layout
        // params are set here.
        if (accounts.size() > 3) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dp2px(210.0F)));
        }

        dialog = CommonDialog.create(context, new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog sender, int which) {
                // Any button reports selectedAccount, which is never reassigned after
                // construction, whatever the value of which.
                listener.onAccountSelected(selectedAccount);
            }
        })
                .setTitleText("切换账户")
                .setCustomView(listView)
                .setDismissible(true);
        dialog.show();

        // Inside the click handler the listener runs before TradeAccountManager is updated, so it
        // still sees the previous current account there.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeAccount account = accounts.get(position);
                dialog.dismiss();
                listener.onAccountSelected(account);
                TradeAccountManager.updateAccounts(accounts, account);
                TradeAccountManager.setCurrentAccount(account);
            }
        });
    }

    /**
     * Returns true only when it actually closed a showing dialog. It returns false before show is
     * called or after the dialog closes.
     */
    public boolean dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
