/*
 * View holders for a single short-selling series: a header that charts the series and a row holder
 * that prints one record in five columns. The header collects the shortSelling of each
 * StockCapitalData into a reused list and gives it, with the quote, to the chart view. When a drag
 * on the chart ends, the header asks its FundShortSellingLoader for more. The header subtitle
 * shows the loader's shortSellingBean update date when one is present.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.fragment.fundsharehold.FundShortSellingContainerView;
import com.sollenex.android.stock.fragment.fundsharehold.FundShareholdCallback;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.StockDetailShortSellingDialog;

import java.util.ArrayList;
import java.util.Date;

public class ZuoKongUSHolder {
    public static class HeaderHolder extends BaseViewHolder {

        TabTitleViewWithTips titleView;
        FundShortSellingLoader loader;
        Context context;
        StockQuote quote;
        /**
         * This list is reused across binds and cleared at the start of each, so the chart never
         * sees records from an earlier bind.
         */
        ArrayList<ShortSellingBean.ShortSelling> items = new ArrayList<>();
        private FundShortSellingContainerView containerView;

        public HeaderHolder(Context context, View view, StockQuote quote, FundShortSellingLoader loader) {
            super(view);
            this.context = context;
            this.quote = quote;
            this.loader = loader;
            containerView = view.findViewById(R.id.short_selling_container_view);
            titleView = view.findViewById(R.id.titleview);
        }

        public void bind(ArrayList<StockCapitalData> seriesInfos){
            // Null or empty input returns before the clear, so the chart keeps its previous
            // series.
            if(seriesInfos == null || seriesInfos.size() <= 0) return;
            items.clear();
            for(StockCapitalData data : seriesInfos) {
                if(data.shortSelling != null) items.add(data.shortSelling);
            }
            containerView.setData(items, quote);
            // The listener is replaced on every non-empty bind rather than set once in the
            // constructor.
            containerView.setOnDragEndListener(new FundShareholdCallback(){
                @Override
                public void notifyUpdate() {
                    loader.loadMore();
                }
            });

            bindTitle(seriesInfos);
        }

        private void bindTitle(ArrayList<StockCapitalData> seriesInfos) {
            String subtitle = "";
            if(loader.shortSellingBean != null && loader.shortSellingBean.getUpdateDate() != null) {
                subtitle = String.format(ResourceUtils.getFormattedString(R.string.short_selling_subtitle, new Object[]{DateUtil.formatTimestamp(loader.shortSellingBean.getUpdateDate())}));
            }

            // Tip text is read from resources when the tip is tapped; the title itself passes an
            // empty title string and no click handler.
            titleView.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
                @Override
                public void onTipsClick() {
                    String info1 = ResourceUtils.getResources().getString(R.string.short_selling_info_one);
                    String info2 = ResourceUtils.getResources().getString(R.string.short_selling_info_us);

                    StockDetailShortSellingDialog dlg = new StockDetailShortSellingDialog(context);
                    dlg.setInfo("", info1, info2);
                    dlg.show();
                }
            });
            titleView.setDataWithTips("", subtitle, true, false, null);
        }
    }

    public static class Holder extends BaseViewHolder {

        TextView dateView;
        TextView ratioView;
        TextView amountView;
        TextView daysView;
        TextView averageView;

        public Holder(Context context, View view, StockQuote quote) {
            super(view);
            dateView = view.findViewById(R.id.short_selling_date);
            ratioView = view.findViewById(R.id.short_selling_ratio);
            amountView = view.findViewById(R.id.short_selling_amount);
            daysView = view.findViewById(R.id.short_selling_days);
            averageView = view.findViewById(R.id.short_selling_average);
        }

        /**
         * Returns early when the wrapper or its record is missing, leaving the row's old text in
         * place.
         */
        public void bind(StockCapitalData item) {
            if(item == null || item.shortSelling == null) return;
            ShortSellingBean.ShortSelling data = item.shortSelling;
            dateView.setText(data.getTimestamp() == null ? "--" : DateUtil.formatDate(new Date(data.getTimestamp()), "yyyy-MM-dd"));

            ratioView.setText(data.getShortPositionRatio() == null ? "--" : NumberFormatter.formatPercentBoxed(data.getShortPositionRatio(), 2));

            amountView.setText(data.getShortPositionVol() == null ? "--" : NumberFormatter.formatSignedInt(data.getShortPositionVol(),false));

            // Days to cover goes through the money formatter, while the two volume columns use the
            // integer formatter; any null field shows "--".
            daysView.setText(data.getDayToCover() == null ? "--" : NumberFormatter.formatMoneyNullable(data.getDayToCover()));

            averageView.setText(data.getAvgDailyShareVol() == null ? "--" : NumberFormatter.formatSignedInt(data.getAvgDailyShareVol(),false));
        }
    }
}
