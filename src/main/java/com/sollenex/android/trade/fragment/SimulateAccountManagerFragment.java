/*
 * Lists the user's simulated accounts and lets them create, rename and delete accounts through
 * server calls. The shared `accounts` list is loaded from TradeAccountManager when the view is
 * created. Each successful callback changes that list, redraws the rows with
 * showSimulateAccountList and sends a local broadcast so other screens can refresh. Create and
 * rename share createDialog, whose EditText carries the id R.id.account_name so the button
 * listeners can read the typed name back from the dialog. Deleting the last account sends the user
 * back to MainActivity.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

public class SimulateAccountManagerFragment extends BaseFragment {
    /**
     * Backs the rows on screen. It is filled in onViewCreated and changed in place by the create,
     * rename and delete callbacks, each of which redraws the list afterwards.
     */
    private List<SimulateAccount> accounts;
    /**
     * Set in onCreate from the fragment's context and used to inflate every account row in
     * createBrokerItemView.
     */
    private LayoutInflater layoutInflater = null;
    @BindView(R.id.account_list)
    LinearLayout accountListView;

    /**
     * One listener serves every account row: the tag set in showSimulateAccountList carries that
     * row's SimulateAccount.
     */
    private View.OnClickListener updateAccountNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final SimulateAccount account = (SimulateAccount) v.getTag();
            final CommonDialog.ButtonClickListener buttonClickListener = new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int buttonId) {
                    // Only button id 2 acts. A rename to the unchanged text is skipped, so no
                    // request is sent when nothing changed.
                    if (buttonId == 2) {
                        // The field is found through the id that createDialog gives its EditText.
                        final String newName = ((EditText) dialog.findViewById(R.id.account_name)).getText().toString();
                        if (!newName.equals(account.getName())) {
                            updateSimulateAccountName(account.getAid(), newName);
                        }
                    }
                }
            };
            // Passing the current name both pre-fills the field and makes createDialog label the
            // right button as update instead of create.
            createDialog(getString(R.string.trade_simulate_update_account_name), account.getName(), buttonClickListener).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the create button never appears.
        setHasOptionsMenu(true);
        setTitle(R.string.trade_simulate_account_manager);
        layoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_simulate_account_manager, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read each time the view is created, so a recreated view starts from the manager's
        // current list.
        accounts = TradeAccountManager.getSimulateAccounts();
        showSimulateAccountList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item reuses R.id.action_right_nav_button so onOptionsItemSelected can recognise it,
        // and SHOW_AS_ACTION_ALWAYS keeps it in the toolbar instead of the overflow menu.
        menu.add(0, R.id.action_right_nav_button, 0, "创建组合").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_right_nav_button) {
            final CommonDialog.ButtonClickListener buttonClickListener = new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int buttonId) {
                    // The name is sent as typed. The only limit on it is the length check in
                    // createDialog's text watcher.
                    if (buttonId == 2) {
                        final String accountName = ((EditText) dialog.findViewById(R.id.account_name)).getText().toString();
                        createAccount(accountName);
                    }
                }
            };
            // A null default leaves the field empty and labels the right button as create.
            createDialog(getString(R.string.trade_simulate_create_account), null, buttonClickListener).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSimulateAccountList() {
        // Server callbacks can arrive after the fragment is detached. Returning early keeps the
        // row views from being touched then.
        if (!isAdded()) {
            return;
        }
        // The rows are rebuilt from scratch each time so they always match `accounts`. For
        // example, three accounts give five children: row, divider, row, divider, row.
        accountListView.removeAllViews();
        for (int i = 0; i < accounts.size(); i++) {
            final SimulateAccount account = accounts.get(i);
            View accountItem = createBrokerItemView(account, accountListView);
            accountItem.setOnClickListener(updateAccountNameClickListener);
            accountItem.setTag(account);
            accountListView.addView(accountItem);
            // Dividers go only between rows, never after the last one.
            if (i != accounts.size() - 1) {
                accountListView.addView(createDividerView());
            }
        }
    }

    /**
     * The delete listener captures this row's account, so confirming removes exactly the account
     * the row shows.
     */
    private View createBrokerItemView(final SimulateAccount account, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.trade_simulate_account_manager_list_item, parent, false);
        TextView nameView = (TextView) view.findViewById(R.id.account_name);
        ImageView deleteView = (ImageView) view.findViewById(R.id.delete);
        nameView.setText(account.getName());

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .title("确定删除模拟盈亏组合？")
                        .content("删除后数据将不可找回")
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (which == DialogAction.POSITIVE) {
                                    removeSimulateAccount(account);
                                }
                            }
                        }).show();
            }
        });
        return view;
    }

    private View createDividerView() {
        View divider = new View(getContext());
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerLayoutParams.setMargins((int) DensityUtil.dpToPxForContext(getContext(), 16), 0, 0, 0);
        divider.setLayoutParams(dividerLayoutParams);
        divider.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_toolbar_line_color, getActivity()));
        return divider;
    }

    /**
     * On success the returned account is appended and the list redrawn. On failure only an error
     * toast is shown and `accounts` is left unchanged.
     */
    private void createAccount(String accountName) {
        ApiSession.getHttpClient().createSimulateAccount(accountName, new HttpCallback<SimulateAccount>() {
            @Override
            public void onResponse(SimulateAccount account) {
                accounts.add(account);
                showSimulateAccountList();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
                ToastUtil.showToast(R.string.trade_simulate_create_account_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    private void updateSimulateAccountName(String accountId, final String newName) {
        ApiSession.getHttpClient().updateSimulateAccountName(accountId, newName, new HttpCallback<SimulateAccount>() {
            @Override
            public void onResponse(SimulateAccount account) {
                // Matches by aid and copies the server's returned name, not the typed one, into
                // the first match. If nothing matches, the list is redrawn unchanged.
                for (SimulateAccount acc : accounts) {
                    if (account.getAid().equals(acc.getAid())) {
                        acc.setName(account.getName());
                        break;
                    }
                }
                showSimulateAccountList();
                // Uses the same action string as create and delete, so receivers treat all three
                // changes alike.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
                ToastUtil.showToast(R.string.trade_simulate_update_account_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Builds the create/rename dialog around a single-line EditText. The right button's label
     * depends on whether defaultName is null. The soft keyboard is requested when the dialog
     * opens.
     */
    private CommonDialog createDialog(String title, String defaultName, CommonDialog.ButtonClickListener buttonClickListener) {
        final EditText accountNameView = new EditText(getContext());
        accountNameView.setId(R.id.account_name);
        accountNameView.setSingleLine();
        accountNameView.setHint(R.string.trade_simulate_account_name_legal_tip);
        // The field is full width and 40dp tall, with 16dp horizontal and 12dp vertical margins
        // and 10dp/8dp padding.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(40f));
        final int marginH = (int) DensityUtil.dpToPx(16F);
        final int marginV = (int) DensityUtil.dpToPx(12F);
        final int paddingH = (int) DensityUtil.dpToPx(10F);
        final int paddingV = (int) DensityUtil.dpToPx(8F);
        lp.setMargins(marginH, marginV, marginH, marginV);
        accountNameView.setLayoutParams(lp);
        accountNameView.setPadding(paddingH, paddingV, paddingH, paddingV);
        ViewUtil.setBackground(accountNameView, ResourceUtils.getDrawableFromTheme(R.attr.attr_bg_order_edittext, getActivity()));
        accountNameView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, getActivity()));
        accountNameView.setHintTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, getActivity()));
        accountNameView.setTextSize(15f);

        CommonDialog dialog = CommonDialog.create(getActivity(), buttonClickListener)
                .setTitle(title)
                .addContent(accountNameView)
                .setLeftButton(getString(R.string.cancel))
                .setRightButton(getString(defaultName != null ? R.string.trade_simulate_update : R.string.create));
        accountNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The limit is 8 units as measured by StringWidthUtils.getEffectiveLength on the
                // whole new text.
                int nameLength = StringWidthUtils.getEffectiveLength(s.toString());
                if (nameLength > 8) {
                    ToastUtil.showToast(R.string.trade_simulate_account_name_too_long);
                    // Over the limit, the text is cut back to everything before the edit point.
                    // For example, an insertion at start 5 that pushes the length past 8 drops
                    // everything from index 5 on, and the cursor is put at 5. setText fires this
                    // watcher again, now with the shortened text.
                    final String newValue = accountNameView.getText().toString().substring(0, start);
                    accountNameView.setText(newValue);
                    accountNameView.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is attached before this setText, so a pre-filled name also goes through the
        // length check.
        if (defaultName != null) {
            accountNameView.setText(defaultName);
            // Places the cursor at the end of the field: after the pre-filled name, or of what the
            // length check left of a name past the limit.
            accountNameView.setSelection(accountNameView.length());
        }
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    /**
     * Only a successful response changes local state. On error the account stays in the list.
     */
    private void removeSimulateAccount(final SimulateAccount account) {
        ApiSession.getHttpClient().deleteSimulateAccount(account.getAid(), new HttpCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                // List.remove drops the first element equal to the captured account. The Boolean
                // body is not inspected.
                accounts.remove(account);
                showSimulateAccountList();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
                //删除到0个模拟组合时，回到MainActivity
                if (accounts.size() == 0 && isAdded()) {
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity
                    // in the task. The isAdded check avoids starting an activity from a detached
                    // fragment.
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("extra_notification", 10);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ToastUtil.showToast(R.string.delete_sccuess);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }
}
