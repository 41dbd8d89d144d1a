/*
 * Shows a fixed list of stock quotes as swipeable pager cards, each with price, change, name,
 * symbol, history percentage and an optional buy button. The constructor snapshots the page count
 * and reads the colour-scheme preference once. instantiateItem inflates and fills a card on first
 * request, then returns that same child on later requests. destroyItem leaves pages in the
 * container, so cards built earlier stay attached and are reused.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.trade.TradeAccountManager;

import java.util.List;
import java.util.Locale;

/**
 * 股票推荐 item 的 Adapter
 */
public class StockRecommendAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private int pageCount;
    private List<StockQuoteV4> mQuotes;

    /**
     * Read once in the constructor, so changing the colour preference later has no effect on this
     * adapter's cards.
     */
    private final String mStockShowColor;
    /**
     * Reassigned on every ensureItemView call from mStockShowColor, so it only carries state
     * within one card's binding.
     */
    private Drawable raiseBgRes;

    private Drawable fallBgRes;

    /**
     * The quote list must be non-null. pageCount is taken from its size here, so items added or
     * removed later are not reflected in getCount.
     */
    public StockRecommendAdapter(Context context, List<StockQuoteV4> quotes) {
        mContext = context;
        mQuotes = quotes;
        pageCount = mQuotes.size();
        mInflater = LayoutInflater.from(mContext);
        mStockShowColor = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                mContext.getString(R.string.key_stock_color), mContext.getString(R.string.value_red_down_green_up));
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        // An existing child at this index is returned as-is. A card is inflated, padded, bound and
        // added only when that slot is empty.
        if (container.getChildAt(position) == null) {
            itemView = mInflater.inflate(R.layout.cmy_status_reference_stock_item, container, false);
            // 首项去掉左边距，末项去掉右边距；只有一项时两边都去掉
            if (position == 0) {
                if (pageCount == 1) {
                    itemView.setPadding(0, itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
                } else {
                    itemView.setPadding(0, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
                }
            } else if (position == pageCount - 1) {
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
            }
            // The card is filled before it is attached, so it never appears in the container
            // unbound.
            ensureItemView(itemView, mQuotes.get(position));
            container.addView(itemView);
        } else {
            itemView = container.getChildAt(position);
        }
        return itemView;
    }

    private void ensureItemView(View view, StockQuoteV4 quote) {
        // The throttled listener drops repeated taps. A tap opens the stock page tagged with a
        // source page code and then logs a tracking event carrying the symbol.
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = StockIntents.createStockIntent(v.getContext(), new Stock(quote));
                intent.putExtra("extra_come_from_type", TrackingCodes.getAltFallbackPageCode());
                v.getContext().startActivity(intent);

                TrackEvent event = new TrackEvent(1700, 6);
                event.put("symbol", quote.getSymbol());
                EventTracker.track(event);
            }
        });

        View bgView = view.findViewById(R.id.stock_bg);
        TextView priceView = (TextView) view.findViewById(R.id.stock_price);
        TextView changeView = (TextView) view.findViewById(R.id.stock_change);
        TextView nameView = (TextView) view.findViewById(R.id.stock_name);
        TextView symbolView = (TextView) view.findViewById(R.id.stock_symbol);
        TextView buyView = (TextView) view.findViewById(R.id.buy);
        TextView historyPercentageText = (TextView) view.findViewById(R.id.history_percent);

        // Under the red-down-green-up setting a rising quote gets the green background; otherwise
        // rising is red and falling is green.
        boolean red_down_green_up = mStockShowColor.equals(mContext.getString(R.string.value_red_down_green_up));
        if (red_down_green_up) {
            raiseBgRes = ResourceUtils.getDrawable(R.drawable.round_corner_bg_stock_green);
            fallBgRes = ResourceUtils.getDrawable(R.drawable.round_corner_bg_stock_red);
        } else {
            raiseBgRes = ResourceUtils.getDrawable(R.drawable.round_corner_bg_stock_red);
            fallBgRes = ResourceUtils.getDrawable(R.drawable.round_corner_bg_stock_green);
        }

        priceView.setText(String.valueOf(quote.getCurrent()));
        nameView.setText(quote.getName());
        symbolView.setText(quote.getSymbol());
        // Only positive values get a leading plus. For example 12.5 becomes "+12.5", while -3.0
        // keeps its own minus sign. A value of exactly 0 hides the view.
        String text = String.valueOf(quote.getHistoryPercentage());
        text = quote.getHistoryPercentage() > 0 ? "+" + text : text;
        historyPercentageText.setText(mContext.getString(R.string.status_stock_price_history_percent, text));
        if (quote.getHistoryPercentage() == 0) {
            historyPercentageText.setVisibility(View.GONE);
        } else {
            historyPercentageText.setVisibility(View.VISIBLE);
        }
        // The plus sign is added only for a rise. A change of 1.5 with percentage 2.3 shows
        // "+1.50(+2.30%)", and -0.5 with -1.2 shows "-0.50(-1.20%)". A zero change uses the
        // neutral background.
        if (quote.getChange() > 0.0) {
            changeView.setText(String.format(Locale.CHINA, "+%.2f(+%.2f%%)", quote.getChange(), quote.getPercentage()));
            ViewUtil.setBackground(bgView, raiseBgRes);
        } else if (quote.getChange() == 0.0) {
            changeView.setText(String.format(Locale.CHINA, "%.2f(%.2f%%)", quote.getChange(), quote.getPercentage()));
            ViewUtil.setBackground(bgView, ResourceUtils.getDrawable(R.drawable.round_corner_bg_stock_default));
        } else {
            changeView.setText(String.format(Locale.CHINA, "%.2f(%.2f%%)", quote.getChange(), quote.getPercentage()));
            ViewUtil.setBackground(bgView, fallBgRes);
        }
        // A tradable type takes precedence and opens the order page. Failing that, a buyable quote
        // links out with a label for index or regular buy. If neither applies, the button is
        // hidden.
        boolean buyable = PriceFormatter.isBuyable(quote.getExchange(), quote.getType(), quote.getSymbol());
        if (PriceFormatter.isTradable(quote.getType())) {
            buyView.setVisibility(View.VISIBLE);
            buyView.setText(ResourceUtils.getString(R.string.take_order));
            buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A placeholder symbol of "--" makes the tap do nothing, so no order page
                    // opens and no event is logged.
                    if ("--".equalsIgnoreCase(quote.getSymbol())) {
                        return;
                    }
                    TradeAccountManager.openOrderPage(v.getContext(), quote.getSymbol(), false, quote.getType());
                    TrackEvent event = new TrackEvent(1700, 7);
                    event.put("symbol", quote.getSymbol());
                    EventTracker.track(event);
                }
            });
        } else if (buyable) {
            buyView.setVisibility(View.VISIBLE);
            buyView.setText(ResourceUtils.getString(PriceFormatter.isIndex(quote.getType())
                    ? R.string.dj_buy_index : R.string.dj_buy_in));
            buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exchange and symbol are inserted into the redirect URL without encoding.
                    UrlOpener.open(
                            String.format("https://fund.example/ads/redirect?exchange=%s&symbol=%s&source=app&refer=stock",
                                    quote.getExchange(), quote.getSymbol()),
                            mContext);
                }
            });
        } else {
            buyView.setVisibility(View.GONE);
        }
    }

    /**
     * Pages are left attached. This is what lets instantiateItem find and return an earlier card
     * at the same index.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 页面不移除，保留在 container 中
    }

}
