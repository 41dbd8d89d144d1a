package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.fragment.OrderCoreFragment;
import com.sollenex.android.trade.fragment.TradeHistoryFragment;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

/**
 * The full order page of a stock: the order form of the default broker account over that
 * account's open orders, which can be cancelled here.
 */
public class OrderFullActivity extends BaseActivity {

    private static final String EXTRA_QUOTE = "extra_quote";
    private static final String TAG_ORDER = "order_core";
    private static final String TAG_ORDERS = "order_history";

    private OrderCoreFragment orderCoreFragment;

    public static Intent createIntent(Context context, StockQuote quote, TradableStockInfo info, String direction,
            String price, String amount, int positionRatio) {
        Intent intent = new Intent(context, OrderFullActivity.class);
        intent.putExtra(EXTRA_QUOTE, quote);
        intent.putExtra(OrderCoreFragment.ARG_TRADE_STOCK_INFO, info);
        intent.putExtra(OrderCoreFragment.ARG_DIRECTION, direction);
        intent.putExtra(OrderCoreFragment.ARG_PRICE, price);
        intent.putExtra(OrderCoreFragment.ARG_AMOUNT, amount);
        intent.putExtra(OrderCoreFragment.ARG_POSITION_RATIO, positionRatio);
        return intent;
    }

    public static Intent newIntent(Context context, StockQuote quote, TradableStockInfo info, String direction,
            String price, String amount, int positionRatio) { return createIntent(context, quote, info, direction, price, amount, positionRatio); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_full);
        setTitle(R.string.trade_order_title);

        TradableStockInfo info = getIntent().getParcelableExtra(OrderCoreFragment.ARG_TRADE_STOCK_INFO);
        TradeAccount account = TradeAccountManager.getDefaultAccount(TradeAccountManager.getAccountIds(info));

        FragmentManager fm = getSupportFragmentManager();
        orderCoreFragment = (OrderCoreFragment) fm.findFragmentByTag(TAG_ORDER);
        if (orderCoreFragment == null) {
            Bundle args = new Bundle(getIntent().getExtras());
            args.putBoolean(OrderCoreFragment.ARG_IS_LITE, false);
            args.putParcelable(OrderCoreFragment.ARG_TRADEACCOUNT, account);
            orderCoreFragment = OrderCoreFragment.newInstance(args);

            Bundle historyArgs = new Bundle();
            historyArgs.putParcelable(TradeHistoryFragment.EXTRA_TRADE_ACCOUNT, account);
            historyArgs.putBoolean(TradeHistoryFragment.EXTRA_IS_PAGE_ORDER_REALITY, true);
            historyArgs.putBoolean(TradeHistoryFragment.EXTRA_CONTENT_FULL_HEIGHT, true);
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
        orderCoreFragment.refreshTradeTerms();
    }

    public void closeOrderPage() {
        finish();
    }
}
