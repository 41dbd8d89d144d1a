/*
 * Backs a RecyclerView of a quote screen's constituent stocks. Position 0 is a header row, and
 * every later position is one StockQuote row showing name, symbol, price and percent change,
 * colored by the sign of the change. setData stores the list and the header quote. updateQuotes
 * later copies current price and percent from Quotec entries with a matching symbol. Both then
 * re-sort the shared list by percent, highest first, and onBindViewHolder maps a position to a
 * list index by subtracting headerCount, so the sorted order is the display order. Tapping a row
 * opens StockDetailActivity for that stock.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 行情上的成分股红绿条adapter
 */
public class StockDetailETFAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference from setData and sorted in place, so the caller's list is reordered too;
     * null means there are no rows beyond the header.
     */
    private List<StockQuote> stockQuotes;
    private StockQuote headerQuote;
    private LayoutInflater inflater;
    private StockColorScheme colorScheme;
    /**
     * Text color for a zero change, picked once in the constructor from the night-mode flag at
     * that moment.
     */
    private int neutralColor;

    /**
     * Rows after the header; 0 when setData has not been called or was given null.
     */
    public int getQuoteCount() {
        return stockQuotes == null ? 0 : stockQuotes.size();
    }

    public StockDetailETFAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        colorScheme = StockColorScheme.getInstance();
        if (ThemeManager.getInstance().isNightMode()) {
            neutralColor = this.context.getResources().getColor(R.color.blk_level1_night);
        } else {
            neutralColor = this.context.getResources().getColor(R.color.blk_level1);
        }
    }

    /**
     * 批量更新quotec行情数据，不启动动画，只针对当前价格和涨跌幅进行更新
     */
    public void updateQuotes(ArrayList<Quotec> quotes) {
        // A null or empty update, or no data yet, leaves everything untouched and skips the
        // re-sort.
        if (quotes == null || quotes.size() <= 0)
            return;
        if (stockQuotes == null || stockQuotes.size() <= 0)
            return;
        // Each stored quote is checked against every incoming Quotec by symbol; if several Quotec
        // entries share a symbol the last one wins, and Quotec symbols not in the list are
        // ignored.
        for (int i = 0; i < stockQuotes.size(); i ++) {//遍历所有的股票
            for (Quotec quotec : quotes) {//遍历行情数据
                StockQuote quote = stockQuotes.get(i);
                //如果quotec的股票在adapter中
                if (TextUtils.equals(quote.symbol, quotec.symbol)) {
                    quote.current = quotec.current;
                    quote.percent = quotec.percent;
                    Log.i("StockDetailETFAdapter", "updateQuotec current:" + quote.current  + " quotec:" + quotec.current);
                    Log.i("StockDetailETFAdapter", "updateQuotec percent:" + quote.percent  + " quotec:" + quotec.percent);
                }
            }
        }
        // Percent may have changed, so order is restored; rows show the new values and order only
        // when they are next bound.
        sortByPercent();//重新排序
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType gives type 0 only to position 0, and type 1 to every other position.
        if (viewType == 0) {
            return new HeaderHolder(inflater.inflate(R.layout.stock_detail_etf_header, parent, false));
        } else if (viewType == 1) {
            return new QuoteHolder(inflater.inflate(R.layout.stock_detail_etf_content_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders get nothing bound; quote rows use position minus headerCount, so position
        // 1 shows index 0.
        if (holder instanceof QuoteHolder && stockQuotes != null) {
            ((QuoteHolder) holder).bind(stockQuotes.get(position - headerCount));
        }
    }

    @Override
    public int getItemCount() {
        // At least 1, because the header is counted even with no quotes.
        return headerCount + getQuoteCount();
    }
    private int headerCount = 1;

    /**
     * 设置股票数据
     */
    public void setData(List<StockQuote> stockQuotes, StockQuote headerQuote) {
        this.stockQuotes = stockQuotes;
        this.headerQuote = headerQuote;
        sortByPercent();//按照涨跌幅进行排序
    }

    /**
     * Sorts descending by percent, e.g. 3.2, 0.5, -1.1; Collections.sort is stable, so equal
     * percents keep their previous relative order.
     */
    private void sortByPercent() {
        if (stockQuotes != null && stockQuotes.size() > 0) {
            Collections.sort(stockQuotes, new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote lhs, StockQuote rhs) {
                    if (lhs.percent > rhs.percent) {
                        return -1;
                    } else if (lhs.percent < rhs.percent) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
        }
    }

    public class QuoteHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView codeView;
        private TextView priceView;
        private TextView percentView;
        private ImageView tagView;

        public QuoteHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.stockName);
            tagView = (ImageView) view.findViewById(R.id.stockTag);
            codeView = (TextView) view.findViewById(R.id.stockCode);
            priceView = (TextView) view.findViewById(R.id.currentPrice);
            percentView = (TextView) view.findViewById(R.id.percent);
        }

        public void bind(final StockQuote quote) {
            // A null quote leaves the recycled row showing whatever it showed before.
            if (quote == null) {
                return;
            }
            // 名称
            nameView.setText(quote.name);
            // 代码
            codeView.setText(quote.symbol);
            double current = quote.current;
            float percent = quote.percent;
            // 价格
            String price = PriceFormatter.formatPrice(quote.tickSize, current);
            priceView.setText(price);

            // 文本颜色
            if (percent > 0) {
                // Price color follows the sign of percent, not of the price: positive gets the up
                // color, negative the down color, exactly 0 the neutral color.
                priceView.setTextColor(colorScheme.getUpColor());
            } else if (percent < 0) {
                priceView.setTextColor(colorScheme.getDownColor());
            } else {
                priceView.setTextColor(neutralColor);
            }
            // 涨跌幅
            String strPercent = NumberFormatter.formatSignedPercent(percent, 2);
            percentView.setText(strPercent);
            if (percent > 0) {
                percentView.setTextColor(colorScheme.getUpColor());
            } else if (percent < 0) {
                percentView.setTextColor(colorScheme.getDownColor());
            } else {
                percentView.setTextColor(neutralColor);
            }
            // Every branch sets visibility, including GONE for other markets, so a recycled row
            // never keeps a tag from an earlier stock.
            if (PriceFormatter.isUsStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_us);
            } else if (PriceFormatter.isHkStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_hk);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // Rebound on every bind so a recycled row opens the stock it now shows; the quote is
            // wrapped in a new Stock for the activity.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    StockDetailActivity.start(context, new Stock(quote));
                }
            });
        }

    }

}
