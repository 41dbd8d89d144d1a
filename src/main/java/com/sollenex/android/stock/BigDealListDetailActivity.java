/*
 * Shows the block-trade detail fragment for the one stock passed in the launching intent and uses
 * that stock's name in the title. The fragment is added by a task scheduled on the main thread
 * rather than directly in onCreate. While the activity is started, live quote events from EventBus
 * are passed on to that fragment.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.stock.fragment.BigDealListDetailFragment;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * Description: 大宗交易详情页
 * </p>
 */
public class BigDealListDetailActivity extends BaseActivity {

    private StockQuote stockQuote;
    private BigDealListDetailFragment fragment;

    /**
     * onCreate reads the stock back under the same "extra_stock" key.
     */
    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, BigDealListDetailActivity.class);
        intent.putExtra("extra_stock", stock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_big_deal_list_detail);

        enableSwipeBackFromEdge();

        Stock stock = getIntent().getParcelableExtra("extra_stock");
        stockQuote = new StockQuote(stock);
        setTitle(stockQuote.getName() + "-大宗交易");
        // The fragment is attached later on the main thread, so it may not exist yet when the
        // first quote event arrives.
        ThreadUtils.mainThreadWorker.schedule(() -> {
            showDetailFragment();
        });
    }

    private void showDetailFragment() {
        try {
            // The activity can be destroyed before the scheduled task runs, and no fragment is
            // added then.
            if (isDestroyed()) {
                return;
            }
            fragment = BigDealListDetailFragment.getInstance(stockQuote);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.big_deal_list_detail_fragment, fragment, fragment.getClass().getName());
            // Allows the commit even if instance state has already been saved, since the task runs
            // at some later moment.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteResult result) {
        // Quotes that arrive before the fragment exists are dropped.
        if (fragment == null) {
            return;
        }
        fragment.onUpdateQuotec(result.quote);
    }

    /**
     * Registration lasts only from onStart to onStop, so no quotes are delivered while the screen
     * is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
