/*
 * Hosts an order form and an order history for one stock, both tied to the default broker account
 * among those the stock allows. The two fragments are added once and found by tag after
 * recreation. While it lives, the activity listens on the EventBus for order status codes, shows a
 * tip line under the form and refreshes the history when an order is submitted. Its public methods
 * pass events on to the form: keyboard hiding, refetching trade terms and closing the page.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.fragment.OrderCoreFragment;
import com.sollenex.android.trade.fragment.TradeHistoryFragment;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The full order page of a stock: the order form of the default broker account over that
 * account's open orders, which can be cancelled here.
 */
public class OrderFullActivity extends BaseActivity {

    private static final String EXTRA_QUOTE = "extra_quote";
    private static final String TAG_ORDER = "order_core";
    private static final String TAG_ORDERS = "order_history";

    private OrderCoreFragment orderCoreFragment;
    private TextView orderResultTv;

    public static Intent createIntent(Context context, StockQuote quote, TradableStockInfo info, String direction,
            String price, String amount, int positionRatio) {
        Intent intent = new Intent(context, OrderFullActivity.class);
        // All extras, this quote included, are copied into the form's arguments in onCreate.
        intent.putExtra(EXTRA_QUOTE, quote);
        intent.putExtra(OrderCoreFragment.ARG_TRADE_STOCK_INFO, info);
        intent.putExtra(OrderCoreFragment.ARG_DIRECTION, direction);
        intent.putExtra(OrderCoreFragment.ARG_PRICE, price);
        intent.putExtra(OrderCoreFragment.ARG_AMOUNT, amount);
        intent.putExtra(OrderCoreFragment.ARG_POSITION_RATIO, positionRatio);
        return intent;
    }

    /**
     * Another name for createIntent with the same arguments.
     */
    public static Intent newIntent(Context context, StockQuote quote, TradableStockInfo info, String direction,
            String price, String amount, int positionRatio) { return createIntent(context, quote, info, direction, price, amount, positionRatio); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_full);
        orderResultTv = (TextView) findViewById(R.id.order_result_status_tip);

        TradableStockInfo info = getIntent().getParcelableExtra(OrderCoreFragment.ARG_TRADE_STOCK_INFO);
        // Null when the stock has no account; it is passed to both fragments as it is.
        TradeAccount account = TradeAccountManager.getDefaultAccount(TradeAccountManager.getAccountIds(info));

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores both fragments under their tags. Adding
        // them again would duplicate them, so they are built only on first creation.
        orderCoreFragment = (OrderCoreFragment) fm.findFragmentByTag(TAG_ORDER);
        if (orderCoreFragment == null) {
            // A copy of the extras, so the lite flag and the account are added without changing
            // the intent.
            Bundle args = new Bundle(getIntent().getExtras());
            args.putBoolean(OrderCoreFragment.ARG_IS_LITE, false);
            args.putParcelable(OrderCoreFragment.ARG_TRADEACCOUNT, account);
            orderCoreFragment = OrderCoreFragment.newInstance(args);

            Bundle historyArgs = new Bundle();
            historyArgs.putParcelable(TradeHistoryFragment.EXTRA_TRADE_ACCOUNT, account);
            historyArgs.putBoolean(TradeHistoryFragment.EXTRA_IS_PAGE_ORDER_REALITY, true);
            historyArgs.putBoolean(TradeHistoryFragment.EXTRA_CONTENT_FULL_HEIGHT, true);
            // The history shows just these two tabs, in this order.
            ArrayList<String> tabs = new ArrayList<>();
            tabs.add(TradeHistoryFragment.TAB_TRUST_DEED);
            tabs.add(TradeHistoryFragment.TAB_POSITION);
            historyArgs.putStringArrayList(TradeHistoryFragment.EXTRA_SHOW_TABS, tabs);
            TradeHistoryFragment history = new TradeHistoryFragment();
            history.setArguments(historyArgs);

            fm.beginTransaction()
                    .add(R.id.order_core, orderCoreFragment, TAG_ORDER)
                    .add(R.id.order_history, history, TAG_ORDERS)
                    .commit();
        }
        // Every instance registers here, including after recreation, and unregisters in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * The embedded history sets its own title when it is created (on start); the page keeps its own.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so this title replaces the one the history set.
        setTitle(R.string.trade_order_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each order result shows under the form as the order panel shows it; a placed order reloads the
     * open orders.
     */
    @Subscribe
    public void onOrderStatusChanged(TradeMessages.CodeMessage codeMessage) {
        // Holds a string resource id chosen by the status code.
        int text;
        switch (codeMessage.getCode()) {
            case 5:
                text = R.string.trade_order_is_submitting;
                break;
            case 2:
                text = R.string.trade_order_has_been_submitted;
                ((TradeHistoryFragment) getSupportFragmentManager().findFragmentByTag(TAG_ORDERS)).refresh();
                break;
            case 3:
                text = R.string.submitting_trade_order_is_failed;
                break;
            case 4:
                text = R.string.trade_order_status_is_unknown;
                break;
            // Code 0 hides the tip; any other unlisted code leaves it as it is.
            case 0:
                orderResultTv.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        orderResultTv.setVisibility(View.VISIBLE);
        // For a failure (code 3) the server's message wins; with an empty message the generic
        // failure string shows.
        if (codeMessage.getCode() == 3 && !TextUtils.isEmpty(codeMessage.getMessage())) {
            orderResultTv.setText(codeMessage.getMessage());
        } else {
            orderResultTv.setText(text);
        }
    }

    /**
     * The tip dialog takes the screen; the keyboard goes away first.
     */
    public void onHkPrivilegeTipClicked() {
        orderCoreFragment.hideKeyborad();
    }

    /**
     * A cancelled order frees cash or shares, so the form's terms are fetched again.
     */
    public void onOrderCanceled() {
        // Runs the form's own fetch of its trade terms; nothing on this page changes.
        orderCoreFragment.refreshTradeTerms();
    }

    public void closeOrderPage() {
        finish();
    }
}
