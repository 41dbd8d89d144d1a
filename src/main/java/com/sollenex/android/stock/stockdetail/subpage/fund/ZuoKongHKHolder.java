/*
 * Binds a two-part short-selling section: a deal series and a position series, each shown as a
 * chart plus a table of up to five rows. Titles open an explanatory dialog or a detail screen.
 * bind expects index 0 of the outer list to hold the deal series and index 1 the position series.
 * A drag end on each chart asks the ShortSellingLoader for more of that chart's own series.
 * Subtitles come from update dates on the loader's dealBean and positionBean, so those must be
 * filled before bind for dates to appear; release resets both charts.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.ShortSellingDataActivity;
import com.sollenex.android.stock.fragment.fundsharehold.FundShortSellingContainerView;
import com.sollenex.android.stock.fragment.fundsharehold.FundShareholdCallback;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.StockDetailShortSellingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZuoKongHKHolder extends BaseViewHolder {
    private View headerView;

    StockQuote quote;
    Context context;
    ShortSellingLoader loader;
    private FundShortSellingContainerView rationView;
    private FundShortSellingContainerView emptyView;
    TabTitleViewWithTips rationTitle;
    TabTitleViewWithTips emptyTitle;
    private CommonInfoListView emptyRatioList;
    private CommonInfoListView emptyHoldList;

    /**
     * Views are looked up by id, and both tables get title and content text size 13 once, so later
     * binds only swap rows.
     */
    public ZuoKongHKHolder(Context context, View view, StockQuote quote, ShortSellingLoader loader) {
        super(view);
        this.quote = quote;
        this.context = context;
        this.loader = loader;

        headerView = view.findViewById(R.id.fund_short_selling_hk_header);
        rationView = view.findViewById(R.id.hk_ration_short_selling_container_view);
        emptyView = view.findViewById(R.id.hk_empty_short_selling_container_view);
        rationTitle = view.findViewById(R.id.hk_ration_title);
        emptyTitle = view.findViewById(R.id.hk_empty_title);
        emptyRatioList = view.findViewById(R.id.hk_empty_ratio_list_view);
        emptyHoldList = view.findViewById(R.id.hk_empty_hold_list_view);
        emptyRatioList.setTitleTextSize(13);
        emptyRatioList.setContentTextSize(13);
        emptyHoldList.setTitleTextSize(13);
        emptyHoldList.setContentTextSize(13);
    }

    /**
     * Builds rows for the deal table from at most the first five records. The columns are date,
     * volume ratio, volume, amount and the plain volume field, and each shows "--" when null.
     * Eight records give five rows of five cells; no records give an empty array.
     */
    private CharSequence[][] buildAmountRows(List<ShortSellingBean.ShortSelling> data) {
        // subList gives a view over the first five entries, not a copy, and that view is only
        // read.
        if(data.size() > 5) data = data.subList(0, 5);
        CharSequence[][] rows = new CharSequence[data.size()][];
        for(int i = 0; i < data.size(); i++){
            ShortSellingBean.ShortSelling item = data.get(i);
            CharSequence[] cols = new CharSequence[5];
            for (int j = 0; j < 5; j++) {
                if(j ==0){
                    cols[j] = (item.getTimestamp() == null? "--" : DateUtil.formatDate(new Date(item.getTimestamp()), "yyyy-MM-dd"));
                }else if(j == 1){
                    cols[j] = (item.getSsalesVolRatio() == null? "--" : NumberFormatter.formatPercentBoxed(item.getSsalesVolRatio(), 2));
                }else if(j == 2){
                    cols[j] = (item.getSsalesVol() == null? "--" : NumberFormatter.formatSignedInt(item.getSsalesVol(),false));
                }else if(j == 3){
                    cols[j] = (item.getSsalesAmt() == null? "--" : NumberFormatter.formatMoneyNullable(item.getSsalesAmt()));
                }else if(j == 4){
                    cols[j] = (item.getVolume() == null? "--" : NumberFormatter.formatSignedInt(item.getVolume(),false));
                }
            }
            rows[i] = cols;
        }
        return rows;
    }

    /**
     * Builds rows for the position table, also capped at five, with four columns: date, position
     * ratio, average price, and volume joined with amount.
     */
    private CharSequence[][] buildPositionRows(List<ShortSellingBean.ShortSelling> data) {
        if(data.size() > 5) data = data.subList(0, 5);
        CharSequence[][] rows = new CharSequence[data.size()][];
        for(int i = 0; i < data.size(); i++){
            ShortSellingBean.ShortSelling item = data.get(i);
            CharSequence[] cols = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if(j ==0){
                    cols[j] = (item.getTimestamp() == null? "--" : DateUtil.formatDate(new Date(item.getTimestamp()), "yyyy-MM-dd"));
                }else if(j == 1){
                    cols[j] = (item.getShortPositionRatio() == null? "--" : NumberFormatter.formatPercentBoxed(item.getShortPositionRatio(), 2));
                }else if(j == 2){
                    // Price precision comes from the quote's tickSize and falls back to 2 when
                    // there is no quote.
                    double floatPoint = 2;
                    if(quote != null) floatPoint = quote.tickSize;
                    cols[j] = (item.getShortPositionAvg() == null? "--" : PriceFormatter.formatPrice(floatPoint, item.getShortPositionAvg()));
                }else if(j == 3){
                    String amt = item.getShortPositionVol() == null? "--" : NumberFormatter.formatSignedInt(item.getShortPositionVol(),false);
                    String avg = item.getShortPositionAmt() == null? "--" : NumberFormatter.formatMoneyNullable(item.getShortPositionAmt());
                    // Each side falls back to "--" on its own, so a missing volume with a known
                    // amount still prints the amount after the slash.
                    cols[j] = amt + "/" + avg;
                }
            }
            rows[i] = cols;
        }
        return rows;
    }

    /**
     * Null or empty input takes the collapse branch and returns before any chart or table is
     * touched.
     */
    public void bind(ArrayList<ArrayList<ShortSellingBean.ShortSelling>> data) {
        boolean isEmpty = data == null;
        isEmpty |= data != null && data.size()==0;
        if(isEmpty){
            // Collapse the header to a thin strip when there is no data
            headerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            params.height = 5;
            headerView.setLayoutParams(params);
            return;
        }

        // The height is restored on every non-empty bind because a recycled holder may still carry
        // the 5-pixel collapse from an earlier empty bind.
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        headerView.setLayoutParams(params);

        headerView.setVisibility(View.VISIBLE);

        rationView.setData(data != null && data.size() > 0? data.get(0) : null, quote);

        // The deal table and chart always use index 0, which the empty check above guarantees
        // exists.
        emptyRatioList.setData(buildAmountRows(data.get(0)));
        rationView.setOnDragEndListener(new FundShareholdCallback() {
            @Override public void notifyUpdate() {
                loader.loadMoreDeals();
            }
        });

        // With only one series, the position table, chart and listener keep whatever an earlier
        // bind gave them.
        if(data.size() > 1){
            emptyHoldList.setData(buildPositionRows(data.get(1)));
            emptyView.setData(data.get(1), quote);
            emptyView.setOnDragEndListener(new FundShareholdCallback() {
                @Override public void notifyUpdate() {
                    loader.loadMorePositions();
                }
            });
        }

        bindTitles(data);
    }

    /**
     * The deal title takes its subtitle from the deal update date; the position title reuses that
     * same string unless a position date replaces it.
     */
    private void bindTitles(ArrayList<ArrayList<ShortSellingBean.ShortSelling>> data) {
        String subtitle = "";
        if(loader.dealBean != null && loader.dealBean.getUpdateDate() != null) {
            subtitle = String.format(ResourceUtils.getFormattedString(R.string.short_selling_subtitle, new Object[]{DateUtil.formatTimestamp(loader.dealBean.getUpdateDate())}));
        }

        // The tip dialog lines are read from resources when the tip is tapped, not at bind time.
        rationTitle.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
            @Override
            public void onTipsClick() {
                String info1 = ResourceUtils.getResources().getString(R.string.short_selling_info_three);
                String info2 = ResourceUtils.getResources().getString(R.string.short_selling_info_four);

                StockDetailShortSellingDialog dlg = new StockDetailShortSellingDialog(context);
                dlg.setInfo("做空成交比例", info1, info2);
                dlg.show();
            }
        });
        if(loader.dealBean != null && loader.dealBean.getUpdateDate() != null) {
            subtitle = String.format(ResourceUtils.getFormattedString(R.string.short_selling_subtitle, new Object[]{DateUtil.formatTimestamp(loader.dealBean.getUpdateDate())}));
        }
        // The detail screen opens only when context, quote and symbol are all present; this title
        // passes 0, and the position title below passes 1.
        rationTitle.setDataWithTips("做空成交比例", subtitle, true, true, new ThrottledClickListener() {
            @Override protected void onDebouncedClick(View view) {
                if (context != null && quote != null && !TextUtils.isEmpty(quote.symbol)) {
                    ShortSellingDataActivity.start(context, quote.symbol, 0);
                }
            }
        });

        // Falls back to the deal subtitle when no position update date is known
        if(loader.positionBean != null && loader.positionBean.getUpdateDate() != null) {
            subtitle = String.format(ResourceUtils.getFormattedString(R.string.short_selling_subtitle, new Object[]{DateUtil.formatTimestamp(loader.positionBean.getUpdateDate())}));
        }
        emptyTitle.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
            @Override
            public void onTipsClick() {
                String info1 = ResourceUtils.getResources().getString(R.string.short_selling_info_one);
                String info2 = ResourceUtils.getResources().getString(R.string.short_selling_info_two);

                StockDetailShortSellingDialog dlg = new StockDetailShortSellingDialog(context);
                dlg.setInfo("", info1, info2);
                dlg.show();
            }
        });

        // The position title passes an empty title string and uses the same throttled, guarded
        // click.
        emptyTitle.setDataWithTips("", subtitle, true, true, new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (context != null && quote != null && !TextUtils.isEmpty(quote.symbol)) {
                    ShortSellingDataActivity.start(context, quote.symbol, 1);
                }
            }
        });
    }

    /**
     * The charts are reset only when both container views were found; if either is missing, both
     * resets are skipped.
     */
    public void release() {
        if(rationView != null && emptyView != null){
            rationView.resetChart();
            emptyView.resetChart();
        }
    }
}
