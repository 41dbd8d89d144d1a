/*
 * Shows a rise/fall statistics screen that stacks three fragments (distribution,
 * limit-up/limit-down and money-making effect) in one scroll view, under a custom title bar and a
 * pull-to-refresh layout. onCreate hides the action bar, finds the views and wires the listeners,
 * then adds the fragments. A pull asks each fragment that has been added to refresh. finishRefresh
 * and setActionBarBackground are public entry points that stop the refresh animation and control
 * touch interception by the scroll view.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.EffectOfMakingMoneyFragment;
import com.sollenex.android.stock.fragment.LimitUpAndLimitDownFragment;
import com.sollenex.android.stock.fragment.RiseFallDistributionFragment;

public class LimitUpAndDownStatisticsActivity extends BaseActivity {

    private RiseFallDistributionFragment distributionFragment;
    private LimitUpAndLimitDownFragment limitFragment;
    private EffectOfMakingMoneyFragment moneyFragment;

    private TextView titleView;
    private ImageView backButton;
    private SmartRefreshLayout refreshLayout;
    private ScrollView scrollView;

    public static void start(Context context) {
        Intent intent = new Intent(context, LimitUpAndDownStatisticsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_statistics);
        // The layout supplies its own back button and title, so the default action bar is hidden.
        getSupportActionBar().hide();
        enableSwipeBackFromEdge();
        findViews();
        setListeners();
        addDistributionFragment();
        addLimitFragment();
        addMakeMoneyFragment();
    }

    private void addMakeMoneyFragment() {
        moneyFragment = EffectOfMakingMoneyFragment.newInstance(null);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_make_money_container, moneyFragment)
                .commit();
    }

    /**
     * Unlike the other two additions, this one commits with commitAllowingStateLoss, so it goes
     * through even if state has already been saved.
     */
    private void addDistributionFragment() {
        distributionFragment = RiseFallDistributionFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_distribution_container, distributionFragment)
                .commitAllowingStateLoss();
    }

    private void addLimitFragment() {
        limitFragment = LimitUpAndLimitDownFragment.newInstance(null);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_statistic_container, limitFragment)
                .commit();
    }

    private void findViews() {
        backButton = findViewById(R.id.action_back);
        titleView = findViewById(R.id.action_title);
        titleView.setText("涨跌统计");
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        // Load-more is disabled, so the layout serves only for pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);
        scrollView = findViewById(R.id.scroll_view);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Each fragment is null-checked because this listener is set in setListeners
                // before the add methods assign the fragment fields.
                if (moneyFragment != null) {
                    moneyFragment.refresh();
                }
                if (limitFragment != null) {
                    limitFragment.refresh();
                }
                if (distributionFragment != null) {
                    distributionFragment.refresh();
                }
            }
        });
    }

    /**
     * Only tells the scroll view whether to stop intercepting touch events; passing true keeps it
     * from taking the current gesture away from its children.
     */
    public void setActionBarBackground(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Ends the pull-to-refresh animation; refreshLayout is null-checked in case this runs before
     * findViews has assigned it.
     */
    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void applyTheme() {
        // Night mode uses the night theme in place of the base theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
