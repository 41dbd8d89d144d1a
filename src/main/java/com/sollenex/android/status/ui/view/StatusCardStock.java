/*
 * Shows one quote taken from a status card: the price, name and symbol, the signed change with its
 * percentage, a background tinted by the change, and an action button. bindStock parses the card's
 * first quote into stockData and hides the view when there is none. The click listeners read
 * stockData at tap time, to open a trade screen, a fund page by URL, or the stock's detail screen.
 * The dispatcher passed to setMsgDispatcher is only stored.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.status.ui.model.CubeQuoteData;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.trade.TradeAccountManager;

public class StatusCardStock extends FrameLayout {

    @BindView(R.id.stock_price) TextView stockPrice;
    @BindView(R.id.stock_name) TextView stockName;
    @BindView(R.id.stock_symbol) TextView stockSymbol;
    @BindView(R.id.stock_change) TextView stockChange;
    @BindView(R.id.buy) TextView stockBuy;

    @BindView(R.id.stock_bg) View bg;

    private View rootView;
    /**
     * This field is replaced on each bindStock. It is null only after a bind that found no quote,
     * and in that case the card is hidden.
     */
    private CubeQuoteData stockData;
    private WeakMessageHandler msgDispatcher;

    public StatusCardStock(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardStock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardStock(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rootView = LayoutInflater.from(context).inflate(R.layout.trade_buy_single_item, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ButterKnife.bind(this);
    }

    public void bindStock(StockColorScheme colorScheme, Card stockCard) {
        JsonObject stockQuote = CubeQuoteData.parseFirstQuote(stockCard);

        if (stockQuote == null) {
            stockData = null;
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
            stockData = new CubeQuoteData(stockQuote);
        }

        stockPrice.setText(stockData.current);
        FontHelper.applyBoldFont(getContext(), stockPrice);
        FontHelper.applyMediumFont(getContext(), stockChange);

        stockName.setText(stockData.name);
        stockSymbol.setText(stockData.symbol);

        // The change must be a numeric string, since Float.valueOf throws NumberFormatException
        // otherwise. Only positive values get a plus sign, because a negative string already
        // carries its minus and zero stays bare. For example, change "1.5" with percentage "2.3"
        // gives "+1.5(2.3%)".
        float percent = Float.valueOf(stockData.change);
        String changeStr = stockData.change;
        if (percent > 0) {
            changeStr = "+" + changeStr;
        }

        // The "%%" in the format yields a literal percent sign.
        changeStr = String.format("%s(%s%%)", changeStr, stockData.percentage);
        stockChange.setText(changeStr);
        // The colour scheme picks a colour from the parsed change. The background is then chosen
        // by comparing that colour with the red and green resource colours, and any other colour
        // keeps the default background.
        int color = colorScheme.getChangeColor(percent);

        int bgRes = R.drawable.round_corner_bg_stock_default;
        if (color == ResourceUtils.getColor(R.color.red)) {
            bgRes = R.drawable.bg_round_red;
        } else if (color == ResourceUtils.getColor(R.color.grn)) {
            bgRes = R.drawable.round_corner_bg_stock_green;
        }
        ViewUtil.setViewBackground(bg, ResourceUtils.getDrawable(bgRes));

        // Whether the quote is an index is decided from its exchange, type and symbol together.
        boolean bankIndex = PriceFormatter.isIndexQuote(stockData.exchange, stockData.type, stockData.symbol);

        // A 42dp base width is written into the button's layout params. The index-type branch
        // widens it by a factor of 1.3, so 126 px at density 3 becomes 163 px after the int cast.
        int buyWidth = (int) DensityUtil2.dpToPx(getContext(), 42);
        ViewGroup.LayoutParams params = stockBuy.getLayoutParams();
        params.width = buyWidth;

        // The branches are tested in order, so an orderable type wins over the index checks. Index
        // quotes get the fund listener, with a label that depends on whether the type is an index
        // type, and every other quote hides the button. Each visible branch sets its own listener,
        // because the view is reused.
        if (PriceFormatter.canTakeOrder(stockData.type)) {
            stockBuy.setVisibility(VISIBLE);
            stockBuy.setText(ResourceUtils.getString(R.string.take_order));
            stockBuy.setOnClickListener(tradeClickListener);
        } else if (bankIndex && PriceFormatter.isIndexType(stockData.type)) {
            stockBuy.setVisibility(VISIBLE);
            params.width = (int) (1.3 * buyWidth);

            stockBuy.setText(ResourceUtils.getString(R.string.dj_buy_index));
            stockBuy.setOnClickListener(fundClickListener);
        } else if (bankIndex && !PriceFormatter.isIndexType(stockData.type)) {
            stockBuy.setVisibility(VISIBLE);
            stockBuy.setText(ResourceUtils.getString(R.string.dj_buy_in));

            stockBuy.setOnClickListener(fundClickListener);
        } else {
            stockBuy.setVisibility(GONE);
        }

        rootView.setOnClickListener(detailClickListener);
    }

    private View.OnClickListener tradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A "--" symbol ends the tap without opening a trade or tracking an event.
            if ("--".equalsIgnoreCase(stockData.symbol)) {
                return;
            }

            TradeAccountManager.openStockTrade(getContext(),
                    stockData.symbol, false, stockData.type);

            // The trade tap is tracked with the symbol, after the trade screen has been opened.
            TrackEvent ev = new TrackEvent(1300, 11);
            ev.addParam("symbol", stockData.symbol);
            EventTracker.track(ev);
        }

    };

    private View.OnClickListener fundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the fund page address from the exchange and symbol and opens it through
            // UrlOpener.
            String url = String.format("https://fund.example/ads/redirect?exchange=%s&symbol=%s&source=app&refer=stock",
                    stockData.exchange,
                    stockData.symbol);
            UrlOpener.openUrl(url, getContext());
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the detail screen for the quote's name and symbol, then tracks the tap with
            // the symbol.
            Intent intent = StockIntents.createStockIntent(getContext(), new Stock(stockData.name, stockData.symbol));
            getContext().startActivity(intent);

            TrackEvent ev = new TrackEvent(1300, 10);
            ev.addParam("symbol", stockData.symbol);
            EventTracker.track(ev);
        }
    };

    /**
     * The handler is only stored; nothing in this class sends messages through it.
     */
    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
