/*
 * Shows a share-restriction summary for one stock in one of three forms, picked by which bind
 * method is called: HS, Hong Kong or US. Each bind method stores the quote, makes the root visible
 * and fills in text. The HS form writes a single line from a date, a share count and a ratio. The
 * HK and US forms show or hide two icon rows, depending on whether their split and repurchase
 * lists have entries. restrictInfoText holds both the HS line and the split line, so the last bind
 * decides its content.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.stock.model.HKF10ShareHolder;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10ShareHolder;
import com.sollenex.android.stockchart.util.FontUtil;

import java.util.Date;

public class F10ShareHolderRestrictsView extends LinearLayout {
    private Context context;
    private StockQuote stockQuote;
    private View rootView;
    /**
     * Holds the HS line and also the split row's text, so the HS, HK and US forms all write to it.
     */
    private AutoResizeTextView restrictInfoText;
    private View rowOneContainer;
    private View rowTwoContainer;
    private ImageView rowOneImage;
    private ImageView rowTwoImage;
    /**
     * Text of the repurchase row; only the HK form writes it.
     */
    private AutoResizeTextView rowTwoText;

    public F10ShareHolderRestrictsView(Context context) {
        this(context, null);
    }

    public F10ShareHolderRestrictsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderRestrictsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_share_holder_restricts_hs, this);
        rootView = view.findViewById(R.id.share_restricts_root);
        restrictInfoText = (AutoResizeTextView)view.findViewById(R.id.restrict_info);
        rowOneContainer = view.findViewById(R.id.row_one_container);
        rowTwoContainer = view.findViewById(R.id.row_two_container);
        rowOneImage = (ImageView) view.findViewById(R.id.row_one_image);
        rowTwoImage = (ImageView) view.findViewById(R.id.row_two_image);
        rowTwoText = (AutoResizeTextView) view.findViewById(R.id.row_two_text);
        // Both auto-resizing text views have their Paint passed to FontUtil once, at construction,
        // so any text set later is drawn with that Paint.
        FontUtil.applyToPaint(restrictInfoText.getPaint());
        FontUtil.applyToPaint(rowTwoText.getPaint());
    }

    /**
     * Leaves both row containers at whatever visibility they already have; only the info text
     * changes.
     */
    public void bindHsRestricts(HSF10ShareHolderChange.ShareHolderRestrictsItem restrictsItem, StockQuote quote){
        this.stockQuote = quote;
        rootView.setVisibility(VISIBLE);
        setRestrictInfoText(restrictsItem);
    }

    // 港股 分割 & 回购
    public void bindHkRestricts(HKF10ShareHolder shareholder, StockQuote quote){
        this.stockQuote = quote;
        rootView.setVisibility(VISIBLE);
        setHKRestrictInfoText(shareholder);
    }

    public void bindUsRestricts(USF10ShareHolder shareholder, StockQuote quote){
        this.stockQuote = quote;
        rootView.setVisibility(VISIBLE);
        setUSRestrictInfoText(shareholder);
    }

    private void setRestrictInfoText(HSF10ShareHolderChange.ShareHolderRestrictsItem restrictsItem){
        // The resource string is filled with three arguments in order. They are the date as
        // year-month-day from epoch milliseconds, the count through formatWanYi, and the ratio
        // through formatPercentZeroAsDefault with two decimals. Each falls back to "--" when null.
        String value = String.format(context.getResources().getString(R.string.share_holder_restrict),
                restrictsItem.ftTime == null ? "--" : DateUtil.format(new Date(restrictsItem.ftTime), "yyyy-MM-dd"),
                restrictsItem.ftNums == null ? "--" : NumberFormatter.formatWanYi(restrictsItem.ftNums),
                restrictsItem.ftRatio  == null ? "--" : NumberFormatter.formatPercentZeroAsDefault(restrictsItem.ftRatio,2));

        restrictInfoText.setText(value);
    }

    private void setHKRestrictInfoText(HKF10ShareHolder shareholder){
        //分拆
        if(shareholder ==null || shareholder.splitItemList ==null|| shareholder.splitItemList.size() <= 0){
            rowOneContainer.setVisibility(GONE);
        }else {
            rowOneContainer.setVisibility(VISIBLE);
            // Only the first entry is shown; with three splits, only index 0 appears.
            HKF10ShareHolder.SplitItem spitItem = shareholder.splitItemList.get(0);
            rowOneImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_split));
            // The split date and explanation fill the format string, each falling back to "--"
            // when null.
            String value = String.format(context.getResources().getString(R.string.share_holder_restrict_split),
                    spitItem.frlsdateinfo     == null ? "--" : DateUtil.format(new Date(spitItem.frlsdateinfo), "yyyy-MM-dd"),
                    spitItem.explain     == null ? "--" : spitItem.explain);
            restrictInfoText.setText(value);
        }

        // Checked separately from the split list, so each row can appear alone. A holder with only
        // repurchases shows row two only.
        if (shareholder==null || shareholder.repurchaseItemList ==null|| shareholder.repurchaseItemList.size() <= 0) {
            rowTwoContainer.setVisibility(GONE);
        }else {
            rowTwoContainer.setVisibility(VISIBLE);
            HKF10ShareHolder.RepurchaseItem spitItem = shareholder.repurchaseItemList.get(0);
            rowTwoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_repurchase));
            // The repurchase date and the repurchased count, through formatWanYi, fill the format
            // string, each "--" when null.
            String value = String.format(context.getResources().getString(R.string.share_holder_restrict_repurchase),
                    spitItem.rpdate     == null ? "--" : DateUtil.format(new Date(spitItem.rpdate), "yyyy-MM-dd"),
                    spitItem.numrpdsh     == null ? "--" : NumberFormatter.formatWanYi(spitItem.numrpdsh));
            rowTwoText.setText(value);
        }
    }

    private void setUSRestrictInfoText(USF10ShareHolder shareholder){
        // The US form has no repurchase row, so row two is hidden before the split check.
        rowTwoContainer.setVisibility(GONE);
        //分拆
        if(shareholder ==null || shareholder.splitItemList ==null|| shareholder.splitItemList.size() <= 0){
            rowOneContainer.setVisibility(GONE);
        }else {
            rowOneContainer.setVisibility(VISIBLE);
            USF10ShareHolder.SplitItem spitItem = shareholder.splitItemList.get(0);
            rowOneImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_split));
            String value = String.format(context.getResources().getString(R.string.share_holder_restrict_split),
                    spitItem.announcement_date     == null ? "--" : DateUtil.format(new Date(spitItem.announcement_date), "yyyy-MM-dd"),
                    spitItem.explain     == null ? "--" : spitItem.explain);
            restrictInfoText.setText(value);
        }
    }
}
