/*
 * Screen for placing or updating an order in a simulated trading account. It reads an account, an
 * optional transaction, an order type, a symbol and a stock type from a nested "EXTRA_PARAMS"
 * bundle. It adds an order fragment and a position/transaction history fragment to one container
 * inside a pull-to-refresh scroll view, and switchAccount moves both fragments to the same
 * selected account. Account lists come from an Rx subject and from TradeAccountManager; choosing
 * another account updates the header label and both fragments, then sends a local broadcast. A
 * pull refresh asks both fragments to reload and closes the indicator only after two completion
 * strings arrive over EventBus.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.CustomKeyboardUtil.KeyboardViewChangedListener;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase.OnRefreshListener;
import com.sollenex.android.common.widget.ptr.PullToRefreshScrollView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.fragment.SimulationOrderFragment;
import com.sollenex.android.trade.fragment.SimulationTradeHistoryFragment;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.view.SimulationAccountChooseDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class SimulationOrderActivity extends BaseActivity {
    private static final String TAG = "SimulationOrderActivity";

    @BindView(R.id.action_bar_broker_name)
    TextView uiBrokerName;

    @BindView(R.id.simulation_order_scroll_view)
    PullToRefreshScrollView scrollView;

    /**
     * Counts completion events since the last pull refresh began; onRefresh resets it to 0 and
     * refreshComplete compares it against 2.
     */
    private int refreshCount = 0;

    /**
     * Selected account; it can stay null when none was passed and no accounts are known yet, and
     * loadAccounts or switchAccount may fill it later.
     */
    private SimulateAccount account;
    /**
     * Non-null only when the intent carries a transaction; it switches the title to the update
     * text, hides the account chooser, and makes history taps leave the order form alone.
     */
    private SimulateTransaction transaction;
    /**
     * Replaced as a whole whenever the account subject emits; it decides the default selection,
     * feeds the chooser dialog and decides whether the header shows a drop-down arrow.
     */
    private List<SimulateAccount> accounts;

    private SimulationTradeHistoryFragment historyFragment;
    private SimulationOrderFragment orderFragment;
    private FragmentManager fragmentManager;

    private Unbinder unbinder;

    /**
     * Each factory writes its values into one nested bundle under "EXTRA_PARAMS", which onCreate
     * and setupFragments read back; setupFragments also passes that bundle to
     * SimulationOrderFragment, so the same key names reach the fragment.
     */
    public static Intent createIntent(Context context, SimulateAccount account, String orderType, String symbol, int
            stockType) {
        Intent intent = new Intent(context, SimulationOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_SIMULATION_ACCOUNT", account);
        bundle.putString("EXTRA_ORDER_TYPE", orderType);
        bundle.putString("EXTRA_SYMBOL", symbol);
        bundle.putInt("EXTRA_STOCK_TYPE", stockType);
        intent.putExtra("EXTRA_PARAMS", bundle);
        return intent;
    }

    /**
     * Same as createIntent without symbol or stock type, so those keys are absent from the bundle.
     */
    public static Intent createOrderIntent(Context context, SimulateAccount account, String orderType) {
        Intent intent = new Intent(context, SimulationOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_SIMULATION_ACCOUNT", account);
        bundle.putString("EXTRA_ORDER_TYPE", orderType);
        intent.putExtra("EXTRA_PARAMS", bundle);
        return intent;
    }

    /**
     * Carries a transaction, which puts the screen in update mode; no order type is set.
     */
    public static Intent createTransactionIntent(Context context, SimulateAccount account, SimulateTransaction
            transaction) {
        Intent intent = new Intent(context, SimulationOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_SIMULATION_ACCOUNT", account);
        bundle.putParcelable("EXTRA_SIMULATION_TRANSACTION", transaction);
        intent.putExtra("EXTRA_PARAMS", bundle);
        return intent;
    }

    /**
     * Fluent alternative to the static factories that sets only account, order type and symbol;
     * build returns the intent created in the constructor.
     */
    public static class IntentBuilder {

        Bundle bundle;
        Intent intent;

        public IntentBuilder(Context context, SimulateAccount account) {
            intent = new Intent(context, SimulationOrderActivity.class);
            bundle = new Bundle();
            bundle.putParcelable("EXTRA_SIMULATION_ACCOUNT", account);

            intent.putExtra("EXTRA_PARAMS", bundle);
        }

        public IntentBuilder setOrderType(String orderType) {
            bundle.putString("EXTRA_ORDER_TYPE", orderType);
            return this;
        }

        public IntentBuilder setSymbol(String symbol) {
            bundle.putString("EXTRA_SYMBOL", symbol);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_simulation);
        getSupportActionBar().hide();
        unbinder = ButterKnife.bind(this);

        // Registration is needed for refreshComplete to receive string events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);

        // The subscription handles later emissions; the default-account check and the empty-list
        // check below use the list read on the next line.
        loadAccounts();
        accounts = TradeAccountManager.getSimulateAccounts();

        // Every factory in this class adds this bundle, so the code below uses it without a null
        // check.
        Bundle bundle = getIntent().getBundleExtra("EXTRA_PARAMS");

//         ALWAYS choose the first account of default
        if (bundle.getParcelable("EXTRA_SIMULATION_ACCOUNT") == null && accounts.size() > 0) {
            // The default is written back into the bundle, not only into the field, so
            // setupFragments hands the same account to SimulationOrderFragment.
            bundle.putParcelable("EXTRA_SIMULATION_ACCOUNT", accounts.get(0));
        }

        account = bundle.getParcelable("EXTRA_SIMULATION_ACCOUNT");

        // Absent for new orders, so transaction stays null.
        transaction = bundle.getParcelable("EXTRA_SIMULATION_TRANSACTION");

        TextView uiTitle = (TextView) findViewById(R.id.action_bar_title);
        uiTitle.setText(transaction == null ? R.string.trade_simulate_order_title_add : R.string
                .trade_simulate_order_title_update);

        // With no accounts the prompt is shown, but setup still continues, so the fragments are
        // created with a null account.
        if (accounts.size() == 0) {
            showCreateAccountDialog();
        }

        setupFragments();
        setupRefresh();
    }

    /**
     * Binds to the shared account subject through addSubscription. An emission picks the first
     * entry and calls switchAccount only when no account is selected yet, so it never replaces a
     * selected account.
     */
    private void loadAccounts() {
        addSubscription(
                rx.android.app.AppObservable.bindActivity(this, RxEvents.simulateAccountsSubject)
                        .subscribe(new Action1<List<SimulateAccount>>() {
                            @Override
                            public void call(List<SimulateAccount> simulateAccounts) {
                                onAccountsLoaded(simulateAccounts);
                            }

                            public void onAccountsLoaded(List<SimulateAccount> simulateAccounts) {
                                accounts = simulateAccounts;
                                if (account == null && accounts.size() > 0) {
                                    account = accounts.get(0);
                                    switchAccount(account);
                                }
                            }
                        })
        );
    }

    /**
     * When the custom keyboard appears, scrolls the inner ScrollView by the submit button's Y
     * minus (screen width − 200dp). For example, y=1500, width 1080 and 200dp=600px give 1500−480
     * = 1020; a negative result scrolls upward.
     */
    private KeyboardViewChangedListener keyboardListener = new KeyboardViewChangedListener() {
        @Override
        public void onKeyboardViewChanged(boolean show) {
            if (show) {
                int y = orderFragment.getSubmitButtonY();
                int scroll = y - (int) (DensityUtil.getScreenWidth(getApplicationContext()) - DensityUtil.dpToPx(200f));
                ScrollView innerScrollView = (ScrollView) scrollView.getRefreshableView();
                innerScrollView.scrollBy(0, scroll);
            }
        }
    };

    /**
     * Reuses the intent's bundle as the order fragment's arguments and adds a full-height flag, so
     * the chosen account and the order type reach it.
     */
    private void setupFragments() {
        Bundle bundle = getIntent().getBundleExtra("EXTRA_PARAMS");
        bundle.putBoolean("extra_content_full_height", true);

        fragmentManager = getSupportFragmentManager();

        orderFragment = SimulationOrderFragment.createInstance(bundle);
        orderFragment.setKeyboardViewChangedListener(keyboardListener);


        /**
         * 显示的tab一览
         */
        ArrayList<String> tabs = new ArrayList<>();
        // Only these two tab keys go to the history fragment's builder.
        tabs.add("TAB_POSITION");
        tabs.add("TAB_TRANSACTION");


        // Built with the account as it stands now; later changes reach it only through
        // changeSimulationAccount in switchAccount.
        historyFragment = new SimulationTradeHistoryFragment.Builder(account, true, tabs)
                .setTransactionClickAction(1)
                .setTransactionLongClickable(false)
                .build();

        historyFragment.setTradeHistoryListListener(new SimulationTradeHistoryFragment.TradeHistoryListListener() {
            @Override
            public void onRequestDone() {
                // intentional empty
            }

            @Override
            public void onStockSelected(String symbol, String name) {
                // Picking a stock from the history fills the order form only when creating a new
                // order, then jumps the scroll view back to its top; in update mode the tap is
                // ignored.
                if (SimulationOrderActivity.this.transaction == null) {
                    orderFragment.chooseStockFromPosition(new Stock(name, symbol));
                    ((ScrollView) scrollView.getRefreshableView()).scrollTo(0, 0);
                }
            }
        });

        // Both fragments are added, in this order, to the same container in one transaction.
        fragmentManager.beginTransaction()
                .add(R.id.simulation_order_fragment_container, orderFragment)
                .add(R.id.simulation_order_fragment_container, historyFragment)
                .commit();
    }

    /**
     * 设置下拉刷新
     */
    private void setupRefresh() {
        // Sets the header from the account chosen in onCreate before any refresh can run.
        updateBrokerView();
        scrollView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter restarts for each pull; refreshComplete waits for one completion
                // string from each of the two calls below.
                refreshCount = 0;
                orderFragment.queryLastestPrice();
                historyFragment.refreshList();
            }
        });
    }

    /**
     * Reloads only the history list and leaves refreshCount unchanged.
     */
    public void onRefreshRequested() {
        historyFragment.refreshList();
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread. Only the two known
     * completion strings raise the count; for example, history done then price done gives 2 and
     * closes the indicator. Later events keep the count at 2 or more, so each one calls
     * onRefreshComplete again until a new pull resets it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshComplete(String type) {
        Logger2.info(TAG, "refreshComplete() from: " + type);
        if ("QUERY_COMPLETE_HISTORY_LIST".equals(type)) {
            refreshCount++;
        }

        if ("QUERY_COMPLETE_LASTEST_PRICE".equals(type)) {
            refreshCount++;
        }

        if (refreshCount >= 2) {
            scrollView.onRefreshComplete();
        }
    }

    /**
     * The label shows the account name, or empty text when there is none. The arrow appears only
     * when more than one account exists and no transaction is being edited; otherwise the label is
     * disabled, so its click does not open the chooser.
     */
    private void updateBrokerView() {
        if (account != null) {
            uiBrokerName.setText(account.getName());
        } else {
            uiBrokerName.setText("");
        }

        if (accounts.size() > 1 && this.transaction == null) {
            uiBrokerName.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, ResourceUtils.getDrawableFromTheme(R.attr
                            .attr_icon_arrow_down, this), null);


        } else {
            uiBrokerName.setEnabled(false);
            uiBrokerName.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Opens the chooser with the current list and selection. A choice switches both fragments,
     * broadcasts the new account's aid locally and closes the dialog.
     */
    @OnClick(R.id.action_bar_broker_name)
    void showDialogChooseAccount() {
        final SimulationAccountChooseDialog chooseDialog = new SimulationAccountChooseDialog(this, accounts, account);
        chooseDialog.setChooseListener(new SimulationAccountChooseDialog.OnAccountChooseListener() {
            @Override
            public void onAccountChosen(final SimulateAccount chosen) {
                switchAccount(chosen);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent
                        ("com.sollenex.android.intent.action.CURRENT_SIMULATE_ACCOUNT_CHANGED")
                        .putExtra("extra_current_simulate_account_aid", chosen.getAid()));
                chooseDialog.cancel();
            }
        }).show();
    }

    /**
     * Needs setupFragments to have run, since both fragment references are used without a null
     * check.
     */
    public void switchAccount(SimulateAccount selected) {
        this.account = selected;
        updateBrokerView();

        historyFragment.changeSimulationAccount(account);
        orderFragment.changeAccount(account);
    }

    @OnClick(R.id.action_bar_back)
    void back() {
        finish();
    }

    /**
     * Unbinds the views and leaves EventBus after the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Night mode sets the night style directly; otherwise the base class picks the theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Cannot be cancelled, so the user either goes on to name a new account or takes the negative
     * button, which also finishes the activity.
     */
    private void showCreateAccountDialog() {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.trade_simulate_create_account_tip))
                .negativeText(getString(R.string.cancel))
                .positiveText(getString(R.string.trade_simulate_to_create))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showAccountNameDialog();
                        dialog.cancel();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
                .show();
    }

    /**
     * Builds the name field in code; its id lets the dialog callback find it again with
     * findViewById.
     */
    private void showAccountNameDialog() {
        final EditText nameInput = new EditText(this);
        nameInput.setId(R.id.account_name);
        nameInput.setHint("名称最多8个汉字或16个字符");
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When StringWidthUtils reports an effective length over 8, the text is cut back
                // to what lies before the edit position and the cursor is placed there. Any text
                // after that position is dropped too; for example, typing at position 7 leaves
                // only the first 7 characters.
                if (StringWidthUtils.getEffectiveLength(s.toString()) > 8) {
                    ToastUtil.showToast(R.string.trade_simulate_account_name_too_long);
                    nameInput.setText(nameInput.getText().toString().substring(0, start));
                    nameInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RelativeLayout.LayoutParams accountLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DensityUtil.dpToPx(40f));
        int margin = (int) DensityUtil.dpToPx(16f);
        int verticalMargin = (int) DensityUtil.dpToPx(12f);
        int padding = (int) DensityUtil.dpToPx(10f);
        int verticalPadding = (int) DensityUtil.dpToPx(8f);
        accountLp.setMargins(margin, verticalMargin, margin, verticalMargin);
        nameInput.setLayoutParams(accountLp);
        nameInput.setPadding(padding, verticalPadding, padding, verticalPadding);
        ViewUtil.setBackground(nameInput, ResourceUtils.getDrawableFromTheme(R.attr.attr_bg_order_edittext, this));
        nameInput.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, this));
        nameInput.setHintTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, this));
        nameInput.setTextSize(15);

        CommonDialog.create(this, new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int button) {
                // Button value 2 reads the name back through the field's id and sends the create
                // request; value 0 finishes the activity; any other value does nothing here.
                if (button == 2) {
                    EditText name = (EditText) dialog.findViewById(R.id.account_name);
                    String accountName = name.getText().toString();
                    createAccount(accountName);
                } else if (button == 0) {
                    finish();
                }
            }
        }).setTitle(getString(R.string.trade_simulate_create_account))
                .addContent(nameInput)
                .setLeftButton(getString(R.string.cancel))
                .setRightButton(getString(R.string.create))
                .show();
    }

    /**
     * On success this screen only sends a local broadcast and shows a toast; it never selects the
     * returned account itself. The selection changes only if the account subject later emits while
     * no account is selected.
     */
    private void createAccount(String name) {
        ApiSession.getHttpClient()
                .createSimulateAccount(name, new HttpCallback<SimulateAccount>() {
                    @Override
                    public void onSuccess(SimulateAccount account) {
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
                        ToastUtil.showToast(R.string.trade_simulate_create_account_success);
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        ToastUtil.showToast(error);
                    }
                });
    }

    /**
     * The order fragment handles back first; a true result consumes the press and keeps the
     * activity open.
     */
    @Override
    public void onBackPressed() {
        if (orderFragment != null) {
            if (orderFragment.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }
}
