/*
 * Shows one stock row of a portfolio rebalance. bind parses a JSON entry into a CubeRebalanceData
 * and shows the buy or sell label with its weight change, the deal price, the stock name and
 * symbol, and an optional trade button. The label's tag records the direction, and
 * tradeClickListener reads it later to start a trade. Clicking the row opens the stock's page.
 * Items for which "no_data" stands in for the name or symbol are shown without any stock links.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.status.ui.model.CubeRebalanceData;
import com.sollenex.android.trade.TradeAccountManager;

import java.util.Locale;

public class StatusCardRebalanceItem extends FrameLayout {
    /**
     * Holds the parsed row. Its weights and price use -1 to mean the value is absent, and its name
     * and symbol use "no_data" for the same purpose.
     */
    private CubeRebalanceData rebalanceItem;
    private WeakMessageHandler msgDispatcher;
    private View rootView;

    @BindView(R.id.cube_stock_buy)
    TextView stockBuy;
    @BindView(R.id.trade)
    TextView buy;
    @BindView(R.id.stock_price)
    TextView stockPrice;
    @BindView(R.id.deal_price_text)
    TextView dealPrice;
    @BindView(R.id.cube_rb_stock_name)
    TextView rbStockName;
    @BindView(R.id.cube_rb_stock_number)
    TextView rbStockNumber;
    @BindView(R.id.item_bottom_line)
    View itemBottomLine;

    public StatusCardRebalanceItem(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRebalanceItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRebalanceItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.trade_rebalance_item, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ButterKnife.bind(this);
    }

    /**
     * isCn decides whether the trade button is visible. isLastItem hides the bottom divider.
     */
    public void bind(JsonObject item, boolean isCn, boolean isLastItem) {

        rebalanceItem = parseItem(item);

        // A null item, or one the constructor rejects, hides the row.
        if (rebalanceItem == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        if (isCn) {
            stockBuy.setVisibility(VISIBLE);
        } else {
            stockBuy.setVisibility(GONE);
        }

        // The label is set only when both weights are present. A rise is a buy. Anything else,
        // including no change, is a sell: a weight going from 10 to 25 is a buy, while 20 to 20
        // counts as a sell.
        if (rebalanceItem.targetWeight != -1 && rebalanceItem.prevWeightAdjusted != -1) {
            if (rebalanceItem.targetWeight - rebalanceItem.prevWeightAdjusted > 0) {
                //买入
                buy.setText(ResourceUtils.getString(R.string.buy));
                // The Boolean tag is the direction that tradeClickListener reads back. It stays
                // null when a weight is missing.
                buy.setTag(true);
                if (ThemeManager.getInstance().isNightMode())
                    ViewUtil.setBackground(buy, ResourceUtils.getDrawable(R.drawable.buy_round_bg_night));
                else
                    ViewUtil.setBackground(buy, ResourceUtils.getDrawable(R.drawable.buy_round_bg));
            } else {
                //卖出
                buy.setText(ResourceUtils.getString(R.string.sold));
                buy.setTag(false);
                if (ThemeManager.getInstance().isNightMode())
                    ViewUtil.setBackground(buy, ResourceUtils.getDrawable(R.drawable.sell_round_bg_night));
                else
                    ViewUtil.setBackground(buy, ResourceUtils.getDrawable(R.drawable.sell_round_bg));
            }
            // %.0f rounds to whole percents. A move from 9.6 to 25.2 shows as "10% --> 25%".
            stockPrice.setText(String.format(Locale.CHINA, "%.0f%% --> %.0f%%", rebalanceItem.prevWeightAdjusted, rebalanceItem.targetWeight));
            FontHelper.applyMediumFont(getContext(), stockPrice);
        }

        if (-1 != rebalanceItem.price) {
            // A price of 12.345 shows as the label followed by "12.35". A price of -1 shows the
            // label followed by "--".
            dealPrice.setText(String.format(Locale.CHINA, "%s%.2f", ResourceUtils.getString(R.string.trade_rb_price), rebalanceItem.price));
        } else {
            dealPrice.setText(ResourceUtils.getString(R.string.trade_rb_price) + "--");
        }
        FontHelper.applyMediumFont(getContext(), dealPrice);

        // The name, symbol and trade listener are set only when both values are real. Otherwise
        // the trade button has no listener from this bind.
        if (!"no_data".equals(rebalanceItem.stockSymbol) && !"no_data".equals(rebalanceItem.stockName)) {
            rbStockName.setText(rebalanceItem.stockName);
            rbStockNumber.setText(rebalanceItem.stockSymbol);
            stockBuy.setOnClickListener(tradeClickListener);

        }

        if (isLastItem) {
            itemBottomLine.setVisibility(GONE);
        } else {
            itemBottomLine.setVisibility(VISIBLE);
        }

        rootView.setOnClickListener(stockClickListener);

    }

    /**
     * Any exception thrown by the CubeRebalanceData constructor is printed and turned into null,
     * which hides the row.
     */
    public CubeRebalanceData parseItem(JsonObject item) {
        if (null == item) return null;
        try {
            return new CubeRebalanceData(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private View.OnClickListener tradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null tag means no direction was worked out, so the click is ignored.
            Object tag = buy.getTag();
            if (tag == null) return;
            boolean isTrade = (Boolean) tag;
            if ("no_data".equals(rebalanceItem.stockSymbol)) return;
            // The inverse of the buy tag is passed to startTrade.
            TradeAccountManager.startTrade(getContext(), rebalanceItem.stockSymbol, !isTrade);
            // 1300 14（点股票的买入或卖出按钮）
            TrackEvent trackEvent = new TrackEvent(1300, 14);
            trackEvent.addProperty("symbol", rebalanceItem.stockSymbol);
            EventTracker.track(trackEvent);
        }
    };

    private View.OnClickListener stockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row click is ignored if either the name or the symbol is the "no_data" marker.
            if ("no_data".equals(rebalanceItem.stockName) || "no_data".equals(rebalanceItem.stockSymbol))
                return;
            Intent intent = StockIntents.createStockIntent(getContext(), new Stock(rebalanceItem.stockName, rebalanceItem.stockSymbol));
            getContext().startActivity(intent);
            // 1300 13（点调仓后该股票的名称或代码）
            TrackEvent trackEvent = new TrackEvent(1300, 13);
            trackEvent.addProperty("symbol", rebalanceItem.stockSymbol);
            EventTracker.track(trackEvent);
        }
    };

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
