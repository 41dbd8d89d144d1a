/*
 * Shows rows that pair a stock's HK and CN quotes from AHStockQuote: the name, each side's price
 * with its percent, and a premium. getView inflates a row when needed, caches an HgtRankViewHolder
 * in its tag, and passes the item to the static bindQuote, which other lists can also call. Each
 * price column is a two-line text with the percent in smaller type, and each is coloured by its
 * own percent.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.AHStockQuote;

import java.util.Locale;

public class HgtAhStockRankListAdapter extends BaseGroupAdapter<AHStockQuote> {

    private Context context = null;

    private LayoutInflater inflater;

    public HgtAhStockRankListAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Also inflates when a recycled view has no tag, so the cast below never meets a view
        // without a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.stock_rank_hgt_ah_list_item, viewGroup, false);
            convertView.setTag(HgtRankViewHolder.fromView(convertView));
        }

        HgtRankViewHolder viewHolder = (HgtRankViewHolder) convertView.getTag();
        AHStockQuote quote = (AHStockQuote) getItem(i);
        bindQuote(quote, viewHolder, context);
        return convertView;
    }

    /**
     * Each price column takes its colour from its own percent; the premium keeps the layout's
     * colour.
     */
    public static void bindQuote(AHStockQuote quote, HgtRankViewHolder viewHolder, Context context) {
        StockColorScheme colorHelper = StockColorScheme.getInstance();
        viewHolder.nameView.setText(quote.getNameHk());
        bindPercentText(quote.getCurrentHk(), quote.getPercentHk(),
                viewHolder.hkView);
        bindPercentText(quote.getCurrentCn(), quote.getPercentCn(),
                viewHolder.cnView);
        viewHolder.premiumView.setText(String.format(Locale.CHINA, "%.2f%%",
                quote.getPremium()));
        viewHolder.hkView.setTextColor(colorHelper.getColor(quote.getPercentHk()));
        viewHolder.cnView.setTextColor(colorHelper.getColor(quote.getPercentCn()));
    }

    private static void bindPercentText(double amount, double percent,
                                        TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // %n ends the price line, and percentStart marks where the smaller second line begins. For
        // example, amount 12.3 and percent 1.5 produce "12.30", a line break, then "+1.50%".
        builder.append(String.format(Locale.CHINA, "%.2f%n", amount));
        int percentStart = builder.length();
        String percentString = String.format(Locale.CHINA, "%.2f%%", percent);
        if (percent > 0)
            builder.append("+" + percentString);
        else
            builder.append(percentString);
        // The true flag makes 11 a dip size, and the span covers only the percent line.
        builder.setSpan(new AbsoluteSizeSpan(11, true), percentStart,
                builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    public static class HgtRankViewHolder {
        TextView nameView;
        TextView hkView;
        TextView cnView;
        TextView premiumView;

        public static HgtRankViewHolder fromView(View rowView) {
            HgtRankViewHolder viewHolder = new HgtRankViewHolder();
            viewHolder.nameView = (TextView) rowView
                    .findViewById(R.id.stock_name);
            viewHolder.hkView = (TextView) rowView.findViewById(R.id.column_two);
            viewHolder.cnView = (TextView) rowView.findViewById(R.id.column_three);
            viewHolder.premiumView = (TextView) rowView.findViewById(R.id.column_four);
            return viewHolder;
        }
    }
}
