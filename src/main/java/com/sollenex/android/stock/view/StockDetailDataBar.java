/*
 * List of tappable rows, one per StockDataBar, each showing a price line with coloured segments.
 * setData clears the container, stores the quote and color scheme that the span builders read, and
 * calls createItemView for each row. createItemView adds the row itself and wires a click that
 * opens the detail screen for that row's symbol and records an analytics event. Bar types up to 4
 * get a market-comparison line with a premium, and types 5 to 7 a line labelled with the bar's own
 * name.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockDataBar;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class StockDetailDataBar extends LinearLayout {
    private StockQuote quote;
    private StockColorScheme colorProvider;

    public StockDetailDataBar(Context context) {
        this(context, null);
    }

    public StockDetailDataBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(StockQuote quote, List<StockDataBar> dataBarList, StockColorScheme colorProvider) {
        // A null or empty list returns before removeAllViews, leaving the previous rows and
        // visibility as they were.
        if (dataBarList == null || dataBarList.size() == 0) {
            return;
        }

        removeAllViews();

        this.quote = quote;
        this.colorProvider = colorProvider;

        setVisibility(VISIBLE);

        for (int i = 0; i < dataBarList.size(); i++) {
            StockDataBar bar = dataBarList.get(i);

            View v = createItemView(bar);

            // Rows after the first get a 5 dp top gap. createItemView has already added the row,
            // so these are the params it was added with.
            if (i != 0) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                lp.topMargin = (int) DensityUtil.dpToPx(getContext(), 5);
            }
        }
    }

    private View createItemView(final StockDataBar dataBar) {
        View v = LayoutInflater.from(getContext()).
                inflate(R.layout.item_stock_detail_data_bar, this, false);
        TextView tv = (TextView) v.findViewById(R.id.textView);

        // Types above 7 get no text here, so the row keeps whatever the item layout provides.
        if (dataBar.type <= 4) {
            SpannableString sp = buildMarketSpan(dataBar);
            tv.setText(sp);

        } else if (dataBar.type <= 7) {
            SpannableString sp = buildNameSpan(dataBar);
            tv.setText(sp);
        }

        addView(v);

        // The click opens StockDetailActivity for the bar's symbol and sends a tracking event
        // carrying the bar type.
        v.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Stock stock = new Stock(dataBar.symbol);
                StockDetailActivity.start(getContext(), stock);

                //analytics
                TrackEvent e = new TrackEvent(1600, 73);
                e.addProperty("type", String.valueOf(dataBar.type));
                EventTracker.track(e);
            }
        });

        return v;
    }

    private SpannableString buildMarketSpan(StockDataBar dataBar) {
        String format;
        // Types 2, 4 and any value below 1 keep the first market string, type 3 uses the second,
        // and type 1 the HK one.
        String name = ResourceUtils.getString(R.string.stock_market_a);
        if (dataBar.type == 3) {
            name = ResourceUtils.getString(R.string.stock_market_b);

        } else if (dataBar.type == 2 || dataBar.type == 4) {
            name = ResourceUtils.getString(R.string.stock_market_a);

        } else if (dataBar.type == 1) {
            name = ResourceUtils.getString(R.string.stock_market_hk);
        }

        // Types 3 and 4 label the premium as B/A, and all others as H/A.
        String type = "H/A";
        if (dataBar.type == 3 || dataBar.type == 4) {
            type = "B/A";
        }

        // The asterisks bracket the price, change and percent block, which is coloured by chg. The
        // hashes bracket the premium, which is coloured by premium. The markers are stripped
        // before the spans are applied.
        format = String.format("%s:   *%s   %s   %s*         溢价(%s):  #%s#",
                name,
                PriceFormatter.formatPrice(quote.tickSize, dataBar.current),
                PriceFormatter.formatChange(quote.tickSize, dataBar.chg),
                NumberFormatter.formatPercent(dataBar.percent),
                type,
                NumberFormatter.formatSignedPercent(dataBar.premium, 2));

        // Span bounds are indexes in the unmarked text. The first marker's index becomes the first
        // coloured character once that marker is removed. The last marker's index minus one (for
        // the removed opening marker) is the exclusive end. For "N:*12*" the stars sit at 2 and 5,
        // giving a span from 2 to 4 over "12" in "N:12".
        int keyStart1 = format.indexOf("*");
        int keyEnd1 = format.lastIndexOf("*") - 1;
        String removedmark = format.replaceAll("\\*", "");

        // The hash indexes are taken after the asterisks are gone, so the same rule gives
        // positions in the final text directly.
        int keyStart2 = removedmark.indexOf("#");
        int keyEnd2 = removedmark.lastIndexOf("#") - 1;
        String removedJ = removedmark.replaceAll("#", "");

        SpannableString sp = new SpannableString(removedJ);
        sp.setSpan(new ForegroundColorSpan(colorProvider.getChangeColor(dataBar.chg)),
                keyStart1, keyEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(colorProvider.getChangeColor(dataBar.premium)),
                keyStart2, keyEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    private SpannableString buildNameSpan(StockDataBar dataBar) {
        String format = String.format("%s:  *%s   %s   %s*",
                dataBar.name,
                PriceFormatter.formatPrice(quote.tickSize, dataBar.current),
                PriceFormatter.formatChange(quote.tickSize, dataBar.chg),
                NumberFormatter.formatPercent(dataBar.percent));

        int keyStart = format.indexOf("*");
        int keyEnd = format.lastIndexOf("*") - 1;
        String removedmark = format.replaceAll("\\*", "");

        SpannableString sp = new SpannableString(removedmark);
        sp.setSpan(new ForegroundColorSpan(colorProvider.getChangeColor(dataBar.chg)),
                keyStart, keyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

}
