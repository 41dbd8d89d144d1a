/*
 * Backs a list with one fixed header row followed by one row per stock quote, so every list
 * position is one ahead of its index in the quote list. getView picks the layout from
 * getItemViewType, returns header views unchanged, and rebinds stock rows through StockItemHolder.
 * Each stock row shows name, symbol, price, percent change and a market tag, with price and change
 * coloured by the percent. A click opens a stock list screen built from all quotes with the tapped
 * one selected. setQuotes and setRealtimeSymbols store the references without notifying the list.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockStatus;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票F10-所属行业-股票列表Adapter
 */
public class F10IndustryListAdapter extends BaseAdapter {
    /**
     * Backing rows for the stock entries; when null or empty the adapter reports zero rows, so the
     * header disappears too.
     */
    private List<StockQuote> quotes;

    private final PrivilegeManager stockConfig;

    private Context context;
    private LayoutInflater inflater;
    private StockColorScheme colorHelper;
    /**
     * Symbols that have real-time access; when null, no HK symbol gets the delayed suffix.
     */
    private List<String> realtimeSymbols;
    /**
     * Rows shown before the first quote; list position 1 maps to quotes index 0.
     */
    private final int headerCount = 1;


    public F10IndustryListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        colorHelper = StockColorScheme.getInstance();
        stockConfig = PrivilegeManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 is the header and type 1 a stock row; getItemViewType produces only these two
        // values.
        int type = getItemViewType(position);

        if(type == 0){      //header row
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stock_list_f10_industry_header, parent, false);
                convertView.setTag(new HeaderHolder(convertView));
            }
            return convertView;
        } else if(type == 1){       //stock row
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_stock_f10_industry_list, parent, false);
                convertView.setTag(new StockItemHolder(convertView));
            }
            StockItemHolder holder = (StockItemHolder) convertView.getTag();
            // The position is shifted by headerCount, so position 3 binds quotes.get(2).
            holder.bindView(convertView, quotes.get(position - headerCount), position);
            return convertView;

        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Five quotes give six rows, one header plus five stocks, while an empty list gives zero
        // rows.
        return (quotes == null || quotes.isEmpty()) ? 0 : quotes.size() + headerCount;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 is the header and yields null, as does any position when there are no quotes.
        return quotes != null && quotes.size() > 0 && i >= headerCount ? quotes.get(i - headerCount) : null;
    }

    public void setQuotes(List<StockQuote> quotes) {
        this.quotes = quotes;
    }

    public List<StockQuote> getQuotes() {
        return quotes;
    }

    public void setRealtimeSymbols(List<String> realtimeSymbols) {
        this.realtimeSymbols = realtimeSymbols;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is a header; all later positions are stock rows.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two types from getItemViewType, so the list keeps separate recycling pools
        // and a header view is never passed in as a stock row.
        return 2;
    }


    public class HeaderHolder  {
        public HeaderHolder(View view) {
        }
    }

    public class StockItemHolder  {
        AutoResizeTextView stockName;
        TextView stockCode;
        TextView priceView;
        TextView changeView;
        ImageView tagView;

        public StockItemHolder(View rowView) {
            stockName = (AutoResizeTextView) rowView
                    .findViewById(R.id.stock_name);
            stockCode = (TextView) rowView.findViewById(R.id.stock_code);
            priceView = (TextView) rowView.findViewById(R.id.column_two);
            changeView = (TextView) rowView.findViewById(R.id.column_three);
            tagView = (ImageView) rowView.findViewById(R.id.stockTag);

        }

        public void bindView(View convertView, final StockQuote quote, final int position) {

            // Resolves the theme's level-one text colour to a colour value, then recycles the
            // TypedArray right after reading it.
            int[] attrs = new int[]{R.attr.attr_text_level1_color};
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
            int text_level1_color = context.getResources().getColor(ta.getResourceId(0, 0));
            ta.recycle();

            priceView.setTextColor(text_level1_color);
            changeView.setTextColor(text_level1_color);

            priceView.setVisibility(View.VISIBLE);
            changeView.setVisibility(View.VISIBLE);

            // These calls set a starting text size of 16 and pass 12dp, converted to pixels, as
            // the minimum size on every bind, because a recycled row may have last held a
            // different name.
            stockName.setTextSize(16.0f);
            stockName.resetTextSize();
            stockName.setMinTextSize(DensityUtil2.dp2px(context, 12));

            stockName.setText(quote.name);

            // HK symbols without real-time access are marked as delayed
            if (PriceFormatter.isHk(quote.type) && !stockConfig.isHkLv2Enabled() && realtimeSymbols != null && !realtimeSymbols.contains(quote.symbol)) {
                stockCode.setText(String.format("%s 延时", quote.symbol));
            } else {
                stockCode.setText(quote.symbol);
            }

            priceView.setText(PriceFormatter.formatPrice(quote.tickSize, quote.current));
            // One colour, derived from the percent, is used for both the price and the change
            // text.
            int color = colorHelper.getColor(quote.percent);
            priceView.setTextColor(color);
            // A suspended quote shows a suspension label instead of the percentage, but it still
            // takes the percent colour.
            if (quote.status == StockStatus.SUSPEND.value()) {
                changeView.setText("停牌");
            } else {
                changeView.setText(NumberFormatter.formatPercent(quote.percent, 2));
            }

            changeView.setTextColor(color);

            // The tag shows for US or HK types and is otherwise GONE, so a recycled row does not
            // keep a stale tag.
            if (PriceFormatter.isUs(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_us);
            } else if (PriceFormatter.isHk(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_hk);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on each bind, so the captured position always
            // belongs to the quote now shown.
            convertView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // Reads quotes at click time and converts every entry to a Stock; the selected
                    // index is position minus headerCount. If quotes has been emptied in the
                    // meantime, the click does nothing.
                    if (quotes != null && quotes.size() > 0) {

                        ArrayList<Stock> stockList = new ArrayList<>();
                        for (StockQuote item : quotes) {
                            stockList.add(new Stock(item));
                        }

                        Intent intent = StockIntents.createStockListIntent(context, stockList, position - headerCount);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }


}
