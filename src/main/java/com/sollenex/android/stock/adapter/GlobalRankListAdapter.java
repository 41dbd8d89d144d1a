/*
 * Binds one ranking row for an OldPortFolio entry through the static bindRank, which can be called
 * from other lists. bindRank loads an avatar image keyed by the symbol, then sets the name, price
 * and percentage. The price and percentage are coloured by the sign of the change.
 * RankViewHolder.fromView collects the four views that bindRank writes to.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.OldPortFolio;

import java.util.Locale;

public class GlobalRankListAdapter extends BaseGroupAdapter<OldPortFolio> {

    public GlobalRankListAdapter(Context context) {
        super(context);
    }

    public static void bindRank(OldPortFolio stockContest, RankViewHolder rankViewHolder, StockColorScheme colorScheme) {
        // Builds the image display options anew on every call from the shared builder.
        DisplayImageOptions hqStockDisplayOptions = ImageCacheUtil.getDisplayOptionsBuilder().build();
        ImageLoader.getInstance().displayImage(buildAvatarUrl(stockContest.getSymbol()),
                rankViewHolder.avatarView, hqStockDisplayOptions);

        rankViewHolder.nameView.setText(stockContest.getName());
        // The colour comes from getChange, while the displayed text comes from getPercentage and
        // getCurrent.
        int color = colorScheme.getColor(stockContest.getChange());
        rankViewHolder.priceView.setTextColor(color);
        rankViewHolder.changeView.setTextColor(color);

        double percent = stockContest.getPercentage();
        // Locale.CHINA fixes '.' as the decimal mark: for example, 1.234 becomes "+1.23%", zero
        // gets no sign, and a negative value keeps its own minus.
        String changeText = String.format(Locale.CHINA, "%.2f%%", percent);
        if (percent > 0) {
            changeText = "+" + changeText;
        }
        rankViewHolder.changeView.setText(changeText);
        // Price precision comes from the tick size when it is positive. Otherwise a symbol
        // starting with "FX" gets four decimals (6.5 shows as "6.5000") and any other symbol gets
        // two. The length check keeps substring from failing on one-letter symbols.
        if (stockContest.getTickSize() > 0) {
            rankViewHolder.priceView.setText(PriceFormatter.formatCurrentPrice(
                    stockContest.getTickSize(), stockContest.getCurrent()));
        } else if (stockContest.getSymbol().length() >= 2 &&
                "FX".equals(stockContest.getSymbol().substring(0, 2))){
            rankViewHolder.priceView.setText(String.format(
                    Locale.CHINA, "%.4f", stockContest.getCurrent()));
        } else {
            rankViewHolder.priceView.setText(String.format(
                    Locale.CHINA, "%.2f", stockContest.getCurrent()));
        }
    }

    /**
     * The image address is made by inserting the symbol into a fixed pattern.
     */
    private static String buildAvatarUrl(String symbol) {
        return String.format(Locale.CHINA,
                "https://images.example/stocks/%s.png", symbol);
    }

    public static class RankViewHolder  {
        ImageView avatarView;
        TextView nameView;
        TextView priceView;
        TextView changeView;

        public static RankViewHolder fromView(View rowView) {
            RankViewHolder viewHolder = new RankViewHolder();

            viewHolder.avatarView = (ImageView) rowView
                    .findViewById(R.id.stock_image);
            viewHolder.nameView = (TextView) rowView
                    .findViewById(R.id.stock_name);
            viewHolder.priceView = (TextView) rowView.findViewById(R.id.column_two);
            viewHolder.changeView = (TextView) rowView.findViewById(R.id.column_three);

            return viewHolder;
        }

    }
}
