/*
 * Tip bar, hidden by default, that updateStocks shows only in two cases together: the given
 * holdings include a Hong Kong stock by PriceFormatter's test, and PrivilegeManager reports
 * level-two Hong Kong quotes as not activated. The close button hides it and stores a preference
 * flag, after which updateStocks keeps it hidden. Tapping anywhere else opens a fixed URL through
 * UrlOpener. refresh repeats the check with the last list.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.PortfolioStock;

import java.util.List;

/**
 * 持仓股票中任意一只为港股且未开通港股二级行情，且没有手动关闭的情况下
 *
 * 进行展示
 *
 * 手动关闭后，一直不展示
 */
public class PortfolioHKDelayTipView extends FrameLayout {

    private TextView tipView;
    /**
     * The last list passed to updateStocks, kept so refresh can rerun the check.
     */
    private List<PortfolioStock> stocks;

    public PortfolioHKDelayTipView(Context context) {
        this(context, null);
    }

    public PortfolioHKDelayTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_portfolio_hk_delay_tip, this);
        tipView = (TextView) findViewById(R.id.tips);
        View closeBtn = findViewById(R.id.closeBtn);
        // updateStocks reads the flag written here on every call, so the tip stays hidden through
        // all later updates.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                PrivilegePreferences.putBoolean(getContext(), "KEY_IS_PORTFOLIO_HK_DELAY_CLOSED", true);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String schemaUrl = "https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo";
                UrlOpener.open(schemaUrl, getContext());
            }
        });

        // Stays hidden until updateStocks decides.
        setVisibility(GONE);
    }

    /**
     * A null or empty list hides the tip. The loop stops at the first matching stock, and type 31
     * never counts even when PriceFormatter reports it as Hong Kong.
     */
    public void updateStocks(List<PortfolioStock> models) {
        this.stocks = models;
        //手动关闭后，一直不展示
        if (PrivilegePreferences.getBoolean(getContext(), "KEY_IS_PORTFOLIO_HK_DELAY_CLOSED", false)
                || models == null || models.size() == 0) {
            setVisibility(GONE);
            return;
        }

        //持仓股票中任意一只为港股的情况下
        boolean isContainHK = false;
        for (PortfolioStock stock : models) {
            if (PriceFormatter.isHKStock(stock.getType()) && stock.getType() != 31) {
                isContainHK = true;
                break;
            }
        }

        if (!isContainHK || PrivilegeManager.getInstance().isHkLv2Activated()) {
            //未开通二级行情的时候进行展示
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

    }

    /**
     * Reruns the check with the stored list; before any updateStocks call that list is null, which
     * hides the tip.
     */
    public void refresh() {
        updateStocks(stocks);
    }

    /**
     * Hides without writing the closed flag, so a later updateStocks or refresh can show the tip
     * again.
     */
    public void hideTip() {
        setVisibility(GONE);
    }

}
