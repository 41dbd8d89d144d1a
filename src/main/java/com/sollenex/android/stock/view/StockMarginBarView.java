/*
 * Shows margin-financing and short-selling details for a quote outside the CN market that allows
 * at least one of the two. setStockQuote inflates the layout on first use and starts an HTTP
 * request. A response reveals the bar, marks the supported capabilities, wires the tap handlers
 * and fills the values, while a null response hides it. A response for a quote that has since been
 * replaced is dropped by reference comparison, so only the latest setStockQuote call binds.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.MarginTradingListActivity;
import com.sollenex.android.stock.model.MarginFinance;
import com.sollenex.android.stock.model.StockQuote;

/**
 * 展示股票的融资融券信息
 */
public class StockMarginBarView extends FrameLayout {
    /**
     * The quote currently bound; loadMarginFinance compares against it to discard stale responses.
     */
    private StockQuote stockQuote;

    public StockMarginBarView(@NonNull Context context) {
        this(context, null);
    }

    public StockMarginBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When the quote does not qualify, nothing is inflated, loaded or hidden, so the views and
     * visibility from an earlier quote stay as they were.
     */
    public void setStockQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        if (canShowMarginBar()) {
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.stock_margin_bar_view, this);
            }
            loadMarginFinance();
        }
    }

    /**
     * True only for a non-null, non-CN quote that can be financed or sold short.
     */
    private boolean canShowMarginBar() {
        return stockQuote != null
                && !PriceFormatter.isCnMarket(stockQuote.type)
                && (stockQuote.canFinance() || stockQuote.canSellEmpty());
    }

    /**
     * Shows the icon for each capability the quote has and installs the tap handlers. It runs on
     * every successful response, so each handler replaces the previous one instead of stacking.
     */
    private void bindDetailViews() {
        final View infoView = findViewById(R.id.margin_financing_info_view);
        infoView.setVisibility(View.VISIBLE);
        if (stockQuote.canFinance()) {
            TextView stockMarginIcon = (TextView) infoView.findViewById(R.id.stock_icon_margin);
            setDrawableLeft(stockMarginIcon);
            stockMarginIcon.setVisibility(View.VISIBLE);
        }
        if (stockQuote.canSellEmpty()) {
            TextView stockShortIcon = (TextView) infoView.findViewById(R.id.stock_icon_short);
            setDrawableLeft(stockShortIcon);
            stockShortIcon.setVisibility(View.VISIBLE);
        }
        infoView.findViewById(R.id.expand_margin_financing_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the detail panel and picks the arrow from the new visibility, pointing
                // up when the panel is expanded.
                View view = findViewById(R.id.margin_financing_detail_view);
                view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                boolean expend = view.getVisibility() == View.VISIBLE;

                ImageView imageView = (ImageView) infoView.findViewById(R.id.arrow);
                imageView.setImageResource(expend == true ? R.drawable.icon_arrow_up_night : R.drawable.icon_arrow_down_night);
                EventTracker.track(new TrackEvent(1600, 75));
            }
        });
        infoView.findViewById(R.id.financing_instructions).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a dark-theme query parameter when night mode is on.
                boolean isNight = ThemeManager.getInstance().isNightMode();
                String url = "https://i.brokerage.example/instructions/sellshort" + (isNight ? "?theme=dark" : "");
                UrlOpener.open(url, getContext());
            }
        });
        infoView.findViewById(R.id.how_to_use).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open("https://i.brokerage.example/help/detail/margin/us", getContext());
                TrackEvent trackEvent = new TrackEvent(1600, 76);
                trackEvent.addProperty("type", "1");
                EventTracker.track(trackEvent);
            }
        });
        infoView.findViewById(R.id.margin_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market defaults to US, HK and CN quote types override it, and the value is
                // passed as the exchange-area extra.
                Intent intent = new Intent(getContext(), MarginTradingListActivity.class);
                String market = "US";
                if (PriceFormatter.isHkMarket(stockQuote.type)) {
                    market = "HK";
                } else if (PriceFormatter.isCnMarket(stockQuote.type)) {
                    market = "CN";
                }
                intent.putExtra("EXTRA_EXCHANGE_AREA", market);
                getContext().startActivity(intent);

                TrackEvent trackEvent = new TrackEvent(1600, 76);
                trackEvent.addProperty("type", "2");
                EventTracker.track(trackEvent);
            }
        });
    }

    /**
     * Picks a theme attribute by the view's id; other ids get no drawable. Bounds are set
     * explicitly because setCompoundDrawables draws with the drawable's existing bounds.
     */
    private void setDrawableLeft(TextView textview) {
        if (textview == null) {
            return;
        }
        Drawable drawableLeft = null;
        if (textview.getId() == R.id.stock_icon_margin) {
            drawableLeft = ResourceUtils.getDrawableFromAttr(R.attr.attr_icon_stock_detail_margin, getContext().getTheme());
        } else if (textview.getId() == R.id.stock_icon_short) {
            drawableLeft = ResourceUtils.getDrawableFromAttr(R.attr.attr_icon_stock_detail_sell_short, getContext().getTheme());
        }
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            textview.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    // 加载融资融券
    private void loadMarginFinance() {
        if (!canShowMarginBar())
            return;
        // Captured so the callback can tell whether setStockQuote has been called with another
        // quote since this request started.
        final StockQuote requestQuote = stockQuote;
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getMarginFinance(stockQuote.symbol, new HttpCallback<MarginFinance>() {
            @Override
            public void onResponse(MarginFinance marginFinance) {
                // Ignores a response that arrives when nothing was inflated or for an earlier quote.
                if (getChildCount() == 0 || requestQuote != stockQuote) {
                    return;
                }
                // A null body hides the whole bar. Otherwise each missing figure shows as '--',
                // except shortAvailable, which goes straight to formatMoneyLong.
                if (marginFinance == null) {
                    setVisibility(GONE);
                } else {
                    bindDetailViews();
                    setVisibility(VISIBLE);
                    String longMarginRatio = marginFinance.getLongInitialMargin() == null ? "--" : String.valueOf(marginFinance.getLongInitialMargin());
                    String financingRate = marginFinance.getInterestRate() == null ? "--" : String.valueOf(marginFinance.getInterestRate());
                    String shortMarginRatio = marginFinance.getShortMargin() == null ? "--" : String.valueOf(marginFinance.getShortMargin());
                    String shortMarginCostRatio = marginFinance.getShortFeeRate() == null ? "--" : String.valueOf(marginFinance.getShortFeeRate());
                    String shortMarginAvailable = NumberFormatter.formatMoneyLong(marginFinance.getShortAvailable());
                    fillFinancingDetail(longMarginRatio, shortMarginRatio, shortMarginCostRatio, shortMarginAvailable, financingRate);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // An error only shows a toast; the bar keeps its current visibility and contents.
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Fills the four detail fields, then builds the rate line separately because it carries a
     * link.
     */
    private void fillFinancingDetail(String longMarginRatio, String shortMargin, String shortMarginCostRatio, String shortMarginAvailable, String financingRate) {
        View view = findViewById(R.id.margin_financing_detail_view);
        ((TextView) view.findViewById(R.id.stock_long_margin_ratio_value)).setText(longMarginRatio);
        ((TextView) view.findViewById(R.id.stock_short_margin_ratio_value)).setText(shortMargin);
        ((TextView) view.findViewById(R.id.stock_short_fee_ratio_value)).setText(shortMarginCostRatio);
        ((TextView) view.findViewById(R.id.stock_short_available_amount_value)).setText(shortMarginAvailable);

        setFinancingRateValue(financingRate);
    }

    private void setFinancingRateValue(String financingRateValue) {
        String snowballURL = "https://www.brokerage.example/trade/margin-rate";
        TextView textView = (TextView) findViewById(R.id.margin_financing_rate);
        textView.setLinksClickable(true);
        // The line is the description followed by the rate value; a value of '--' is appended as
        // is.
        String financingRate = String.format("%s%s", getContext().getString(R.string.stock_margin_rate_description), financingRateValue);
        String financingRateText = getContext().getString(R.string.stock_margin_rate);
        int startPoint = financingRate.indexOf(financingRateText);
        int endPoint = startPoint + financingRateText.length();
        SpannableStringBuilder highlightStringBuilder = new SpannableStringBuilder(financingRate);
        // Opens the link through UrlOpener instead of the default handler, and draws it without
        // underline in the blu_level2 colour.
        URLSpan span = new URLSpan(snowballURL) {
            @Override
            public void onClick(View widget) {
                UrlOpener.open(getURL(), getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getContext().getResources().getColor(R.color.blu_level2));
            }
        };
        // startPoint >= 0 skips a missing label (-1). endPoint >
        // startPoint skips an empty label. E.g. a label found at 6 with length 4 links characters
        // 6–9.
        if (startPoint >= 0 && endPoint > startPoint) {
            highlightStringBuilder.setSpan(span, startPoint, endPoint, 0);
        }
        // LinkMovementMethod is what routes taps on the text to the span's onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(highlightStringBuilder);
    }

}
