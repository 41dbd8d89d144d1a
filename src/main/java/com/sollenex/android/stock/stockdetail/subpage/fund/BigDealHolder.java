/*
 * Fills one row of a block-trade list by copying a FundBigDealBean's date, price, volume, amount,
 * premium rate and buy and sell branch names into TextViews found once in the constructor. The
 * constructor also colors the buy and sell panels and hints once from the red-up setting, so a
 * holder keeps those colors for as long as it is reused. bindWithPosition and bind set the same
 * texts and differ only in how they treat the separator line.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.model.StockQuote;

import java.util.Date;

public class BigDealHolder extends BaseViewHolder {

    Context context;
    /**
     * Supplies tickSize for price formatting, so it must be non-null before any bind call.
     */
    StockQuote quote;
    View separateLine;
    TextView dateText;
    TextView priceText;
    TextView volumeText;
    TextView amountText;
    TextView rateText;
    TextView buyBranchText;
    TextView sellBranchText;

    public BigDealHolder(Context context, View view, StockQuote quote) {
        super(view);
        this.quote = quote;
        this.context = context;

        separateLine = view.findViewById(R.id.big_deal_separate_line);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        priceText = (TextView) view.findViewById(R.id.tv_jia);
        volumeText = (TextView) view.findViewById(R.id.tv_liang);
        amountText = (TextView) view.findViewById(R.id.tv_e);
        rateText = (TextView) view.findViewById(R.id.tv_lv);
        buyBranchText = (TextView) view.findViewById(R.id.tv_up_content);
        sellBranchText = (TextView) view.findViewById(R.id.tv_down_content);

        // When red means up, the buy panel and hint take the up colors and the sell side the down
        // colors; otherwise the pairs swap, so buy and sell always get opposite colors.
        view.findViewById(R.id.v_buy).setBackgroundColor(context.getResources().getColor(StockColorScheme.getInstance().isRedUp
                () ? R.color.fund_up_bg : R.color.fund_down_bg));
        view.findViewById(R.id.v_sell).setBackgroundColor(context.getResources().getColor(StockColorScheme.getInstance().isRedUp
                () ? R.color.fund_down_bg : R.color.fund_up_bg));
        ((TextView) view.findViewById(R.id.tv_hint_buy)).setTextColor(context.getResources().getColor(StockColorScheme.getInstance().isRedUp
                () ? R.color.fund_up : R.color.fund_down));
        ((TextView) view.findViewById(R.id.tv_hint_sell)).setTextColor(context.getResources().getColor(StockColorScheme.getInstance().isRedUp
                () ? R.color.fund_down : R.color.fund_up));
    }

    /**
     * A null bean returns at once and leaves the row's earlier texts in place. Only position 0
     * shows the separator line; every other position hides it, which also resets the line on a
     * recycled holder.
     */
    public void bindWithPosition(FundBigDealBean fundBigDealBean, int position) {
        if (fundBigDealBean == null) {
            return;
        }

        // td_date is read as epoch milliseconds, which is what java.util.Date expects.
        dateText.setText(DateUtil.format(new Date(fundBigDealBean.td_date), "yyyy-MM-dd"));
        priceText.setText(PriceFormatter.formatPrice(quote.tickSize, fundBigDealBean.trans_price));
        // Only the volume gets the 股 share-unit suffix; the amount on the next line is shown
        // without a unit.
        volumeText.setText(NumberFormatter.formatMoney(fundBigDealBean.vol) + "股");
        amountText.setText(NumberFormatter.formatMoney(fundBigDealBean.trans_amt));
        rateText.setText(NumberFormatter.formatPercentZeroAsDefault(fundBigDealBean.premium_rat, 2));
        // The color comes from getChangeColor applied to the same raw premium_rat that is
        // formatted above.
        rateText.setTextColor(StockColorScheme.getInstance().getChangeColor(fundBigDealBean.premium_rat));
        buyBranchText.setText(fundBigDealBean.buy_branch_org_name);
        sellBranchText.setText(fundBigDealBean.sell_branch_org_name);

        if (position == 0) {
            separateLine.setVisibility(View.VISIBLE);
        } else {
            separateLine.setVisibility(View.GONE);
        }
    }

    public void bind(FundBigDealBean fundBigDealBean) {
        if (fundBigDealBean == null) {
            return;
        }

        // Unlike bindWithPosition, this hides the separator whatever the row's place in the list.
        separateLine.setVisibility(View.GONE);

        dateText.setText(DateUtil.format(new Date(fundBigDealBean.td_date), "yyyy-MM-dd"));
        priceText.setText(PriceFormatter.formatPrice(quote.tickSize, fundBigDealBean.trans_price));
        volumeText.setText(NumberFormatter.formatMoney(fundBigDealBean.vol) + "股");
        amountText.setText(NumberFormatter.formatMoney(fundBigDealBean.trans_amt));
        rateText.setText(NumberFormatter.formatPercentZeroAsDefault(fundBigDealBean.premium_rat, 2));
        rateText.setTextColor(StockColorScheme.getInstance().getChangeColor(fundBigDealBean.premium_rat));
        buyBranchText.setText(fundBigDealBean.buy_branch_org_name);
        sellBranchText.setText(fundBigDealBean.sell_branch_org_name);

    }

}
