/*
 * View holders for a share-holding section: a header that charts every holding record and explains
 * the section, and a row holder that prints one record. The header takes the holding out of each
 * StockCapitalData and hands the list, with the quote, to the chart view. When a drag on the chart
 * ends, the header asks its ShareHoldingLoader for more data. Its title text and the tip dialog's
 * two lines depend on which of three market checks the quote passes.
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
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.fragment.fundsharehold.FundShareHoldBusView;
import com.sollenex.android.stock.fragment.fundsharehold.FundShareholdCallback;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.StockDetailShortSellingDialog;

import java.util.ArrayList;
import java.util.Date;

public class TongHolder {
    public static class HeaderHolder extends BaseViewHolder {

        TabTitleViewWithTips titleView;
        ShareHoldingLoader loader;
        Context context;
        StockQuote quote;
        private FundShareHoldBusView busView;

        /**
         * The drag-end listener is attached once here, so each bind replaces only the data, not
         * the callback.
         */
        public HeaderHolder(Context context, View view, StockQuote quote, ShareHoldingLoader loader) {
            super(view);
            this.loader = loader;
            this.context = context;
            this.quote = quote;
            busView = view.findViewById(R.id.bus_view);
            titleView = view.findViewById(R.id.hsgt_title);
            busView.setOnDragEndListener(new FundShareholdCallback(){
                @Override
                public void notifyUpdate() {
                    loader.loadMore();
                }
            });
        }

        /**
         * Wrappers without a holding are skipped, so the chart sees only real records; an empty
         * input leaves an empty chart and no subtitle.
         */
        public void bind(ArrayList<StockCapitalData> seriesInfos){
            ArrayList<ShareHoldingBean.ShareHolding> list = new ArrayList<>();
            for(StockCapitalData data : seriesInfos) {
                if(data.shareHolding != null) list.add(data.shareHolding);
            }
            busView.setData(list, quote);

            String title = "";
            String info1 = "";
            String info2 = "";
            // The checks run in order and the first match wins; a quote that passes none keeps an
            // empty title and empty tip lines.
            if (quote.isHuGuTong()) {
                title = ResourceUtils.getResources().getString(R.string.share_hold_info_title_hgt);
                info1 = ResourceUtils.getResources().getString(R.string.share_hold_info_one_hgt);
                info2 = ResourceUtils.getResources().getString(R.string.share_hold_info_two_hgt);
            } else if (quote.isShenGuTong()) {
                title = ResourceUtils.getResources().getString(R.string.share_hold_info_title_sgt);
                info1 = ResourceUtils.getResources().getString(R.string.share_hold_info_one_sgt);
                info2 = ResourceUtils.getResources().getString(R.string.share_hold_info_two_sgt);
            } else if (quote.isGangGuTong()) {
                title = ResourceUtils.getResources().getString(R.string.share_hold_info_title_ggt);
                info1 = ResourceUtils.getResources().getString(R.string.share_hold_info_one_ggt);
                info2 = ResourceUtils.getResources().getString(R.string.share_hold_info_two_ggt);
            }
            // These copies are needed because the anonymous listener can capture only effectively
            // final locals, and the three strings above are reassigned in the branches.
            String finalTitle = title;
            String finalInfo1 = info1;
            String finalInfo2 = info2;
            titleView.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
                @Override
                public void onTipsClick() {
                    StockDetailShortSellingDialog dlg = new StockDetailShortSellingDialog(context);
                    dlg.setInfo(finalTitle, finalInfo1, finalInfo2);
                    dlg.show();
                }
            });
            // Subtitle shows the date of the newest holding record
            String subtitle = "";
            // A subtitle needs both a first record and a timestamp on it; otherwise it stays
            // empty.
            if(list.size() > 0 && list.get(0).getTimestamp() != null){
                subtitle = String.format(ResourceUtils.getFormattedString(R.string.short_selling_subtitle, new Object[]{DateUtil.formatTimestamp(list.get(0).getTimestamp())}));
            }
            titleView.setDataWithTips(title, subtitle, true, false, null);
        }
    }

    public static class Holder extends BaseViewHolder {

        TextView dateView;
        TextView ratioView;
        TextView netBuyAmountView;
        TextView amountView;


        public Holder(Context context, View view, StockQuote quote) {
            super(view);
            dateView = view.findViewById(R.id.share_holding_date);
            ratioView = view.findViewById(R.id.share_holding_ratio);
            amountView = view.findViewById(R.id.share_holding_amount);
            netBuyAmountView = view.findViewById(R.id.share_holding_net_buy_amount);
        }

        /**
         * A null record returns before any setText, so the row keeps whatever text it showed
         * before.
         */
        public void bind(ShareHoldingBean.ShareHolding data) {

            if(data == null) return;
            // Each missing field shows "--" instead of a formatted value.
            dateView.setText(data.getTimestamp() == null? "--" : DateUtil.formatDate(new Date(data.getTimestamp()), "yyyy-MM-dd"));

            ratioView.setText(data.getFloatSharesRatio() == null? "--" : NumberFormatter.formatPercentFixed(data.getFloatSharesRatio(), 2));

            // Holding and net deal shares go through the same integer formatter, with the flag set
            // differently for each.
            amountView.setText(data.getShareHolding() == null? "--" : NumberFormatter.formatSignedInt(data.getShareHolding(),false));

            netBuyAmountView.setText(data.getNetDealShares() == null? "--" : NumberFormatter.formatSignedInt(data.getNetDealShares(),true));
            // The color follows the net deal value through the scheme's change color and falls
            // back to the flat color when the value is missing.
            netBuyAmountView.setTextColor(data.getNetDealShares() == null? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(data.getNetDealShares()));
        }
    }
}
