/*
 * Holds the two row types of a margin trading list. Header draws one chart from the margin trading
 * records of a whole StockCapitalData list. Item shows one record's date and three amounts. Header
 * also ties chart presses to an optional SmartRefreshLayout, so pull-to-refresh and load-more
 * pause while the chart is being dragged.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.view.FundMarginTradingView;
import com.sollenex.android.stockchart.callback.DragListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * Only groups the two static holders and keeps no state of its own.
 */
public class MarginTradingHolder {
    /**
     * 融资融券的图
     */
    public static class Header extends BaseViewHolder {
        private FundMarginTradingView marginTradingView;
        Context context;
        StockQuote quote;

        public Header(Context context, View view, StockQuote quote) {
            super(view);
            this.context = context;
            this.quote = quote;
            marginTradingView = (FundMarginTradingView) view.findViewById(R.id.margin_trading_view);
        }

        /**
         * data must be non-null. The press listener is replaced on every bind and keeps the
         * refreshLayout passed to that call.
         */
        public void bind(ArrayList<StockCapitalData> data, SmartRefreshLayout refreshLayout, boolean hideRight) {
            marginTradingView.setStockQuote(quote);
            marginTradingView.setLineChartType(1);
            marginTradingView.updateView(buildBean(data), hideRight);
            marginTradingView.setOnPressListener(new DragListener() {
                @Override
                public void onDragStart(float x, float y) {
                    // While a drag runs, the parent is asked not to intercept touches, and
                    // setEnableLoadMore and setEnableRefresh are called with false. onPressEnd undoes
                    // both with true, so the two must stay matched.
                    marginTradingView.getParent().requestDisallowInterceptTouchEvent(true);
                    // When refreshLayout is null, only the touch-interception request takes
                    // effect.
                    if (refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.setEnableRefresh(false);
                    }
                }

                @Override
                public void onDrag(float x, float y) {

                }

                @Override
                public void onDragEnd(float x, float y) {

                }

                @Override
                public void onPressEnd() {
                    marginTradingView.getParent().requestDisallowInterceptTouchEvent(false);
                    if (refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.setEnableRefresh(true);
                    }
                }
            });
        }

        /**
         * Records keep their list order, and entries without marginTrading are skipped.
         * inclusion_date is overwritten on each match, so it ends as the timestamp of the last
         * entry that has a record. With no such entry, the item list is empty and inclusion_date
         * keeps the bean's default.
         */
        private FundMarginTradingBean buildBean(ArrayList<StockCapitalData> data) {
            final FundMarginTradingBean bean = new FundMarginTradingBean();
            bean.marginTradingItemList = new ArrayList<>();
            for (StockCapitalData stockCapitalData : data) {
                if(stockCapitalData.marginTrading != null){
                    bean.marginTradingItemList.add(stockCapitalData.marginTrading);
                    bean.inclusion_date = stockCapitalData.timestamp;
                }
            }
            return bean;
        }
    }

    /**
     * 包括date,融资余额,融资买入额的item,用作recyclerview的item
     */
    public static class Item extends BaseViewHolder {
        TextView dateText;
        TextView marginBalanceAmtText;
        TextView shortBalanceText;
        TextView marginBalanceText;

        public Item(Context context, View view, StockQuote quote) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.td_date);
            marginBalanceAmtText = (TextView) view.findViewById(R.id.margin_trading_amt_balance);
            marginBalanceText = (TextView) view.findViewById(R.id.margin_trading_balance);
            shortBalanceText = (TextView) view.findViewById(R.id.short_selling_amt_balance);
        }

        /**
         * Nothing is written when the data or its record is null, so a recycled row keeps its old
         * texts. A null field shows "--" and any other goes through formatMoneyNullable; td_date
         * is read as epoch milliseconds.
         */
        public void bind(StockCapitalData data) {
            if(data == null || data.marginTrading == null){
                return;
            }
            dateText.setText(data.marginTrading.td_date == null ? "--" : DateUtil.format(new Date(data.marginTrading.td_date), "yyyy-MM-dd"));
            marginBalanceAmtText.setText(data.marginTrading.margin_trading_amt_balance == null ? "--" : NumberFormatter.formatMoneyNullable(data.marginTrading.margin_trading_amt_balance));
            marginBalanceText.setText(data.marginTrading.margin_trading_buy_amt == null ? "--" : NumberFormatter.formatMoneyNullable(data.marginTrading.margin_trading_buy_amt));
            // shortBalanceText is filled from margin_trading_net_buy_amt.
            final String shortText = data.marginTrading.margin_trading_net_buy_amt == null ?
                    "--" : NumberFormatter.formatMoneyNullable(data.marginTrading.margin_trading_net_buy_amt);
            shortBalanceText.setText(shortText);
        }
    }
}
