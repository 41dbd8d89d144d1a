/*
 * Shows shareholder-count history in two ways: as a chart of holder count against share price, and
 * as rows with date, count, change and price. setData passes the same list to setChartData and
 * then adds one inflated row per item. setEmptyState resets the chart on every call to an empty
 * bean that has only the two axis titles, so setData must call it before setChartData. Each row's
 * change text is colored through the shared StockColorScheme instance.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.F10ChartItemBean;
import com.sollenex.android.stock.model.F10ChartShareNumberBean;
import com.sollenex.android.stock.model.HSF10ShareHolderNumber;

import java.util.Date;
import java.util.List;

public class F10ShareHolderNumberView extends LinearLayout {

    private final Context context;

    private LinearLayout emptyAllView;
    private LinearLayout emptyDataView;
    private LinearLayout contentContainer;
    private F10ChartView chartView;
    private StockColorScheme colorHelper;

    public F10ShareHolderNumberView(Context context) {
        this(context, null);
    }

    public F10ShareHolderNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderNumberView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        colorHelper = StockColorScheme.getInstance();
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews(){
        View view = inflate(context, R.layout.widget_f10_share_holder_number, this);
        contentContainer = (LinearLayout) view.findViewById(R.id.share_holder_number_content);
        chartView = (F10ChartView) view.findViewById(R.id.f10_chart_view);
        emptyAllView = (LinearLayout) view.findViewById(R.id.empty_view_for_all);
        emptyDataView = (LinearLayout) view.findViewById(R.id.empty_data_ll);
    }

    /**
     * Content is visible only when both flags are false, and emptyAllView when either is true;
     * emptyDataView is hidden only for (true, false). Every call also blanks the chart, whatever
     * the flags.
     */
    public void setEmptyState(boolean showDataEmpty,boolean showEmptyAll){
        emptyDataView.setVisibility(showDataEmpty && !showEmptyAll ? GONE : VISIBLE);
        contentContainer.setVisibility(!showEmptyAll && !showDataEmpty ? VISIBLE : GONE);
        emptyAllView.setVisibility(showEmptyAll || showDataEmpty ? VISIBLE : GONE);
        showEmptyChart();
    }

    public void setData(List<HSF10ShareHolderNumber> list){
        if(list != null && list.size()>0){
            // Order matters here: setEmptyState blanks the chart, so setChartData must run after
            // it or the real points would be replaced by the empty bean.
            setEmptyState(false,false);
            setChartData(list);
            contentContainer.removeAllViews();
        }else {
            setEmptyState(false,true);
            return;
        }
        // Every item is passed on, but addItemView drops items with a null holder count, so there
        // can be fewer rows than chart points.
        for(HSF10ShareHolderNumber item : list){
            addItemView(item);
        }
    }

    private void showEmptyChart(){
        // The two strings are the axis titles, shareholder count in ten-thousand households and
        // share price in yuan; no items are added, so the chart draws empty.
        F10ChartShareNumberBean bean = new F10ChartShareNumberBean("股东人数(万户)","股价(元)");
        chartView.setData(bean);
    }

    private void setChartData(List<HSF10ShareHolderNumber> list){
        F10ChartShareNumberBean bean = new F10ChartShareNumberBean("股东人数(万户)","股价(元)");
        for(int i=0;i<list.size();i++){
            HSF10ShareHolderNumber numberbean = list.get(i);
            // A null count becomes 0 and a null price becomes 0, so an item with missing values
            // still plots, at zero, instead of being skipped.
            Float holderNum = numberbean.getHolderNumber() == null ? 0f : (float) numberbean.getHolderNumber().longValue();
            // The price is turned into text by string concatenation and parsed back with
            // Float.parseFloat.
            Float holderPri = numberbean.getHolderPrice() == null ? 0 :Float.parseFloat(numberbean.getHolderPrice() + "");
            String time = "";
            // A point without a timestamp gets an empty label instead of a date.
            if(numberbean.getTimestamp() != null){
                time = DateUtil.format(new Date(numberbean.getTimestamp()), "yyyy/MM/dd");
            }

            F10ChartItemBean item = new F10ChartItemBean(holderNum,holderPri,time);
            // Inserting at index 0 reverses the order: list [A, B, C] becomes chart items [C, B,
            // A].
            bean.items.add(0,item);
        }
        chartView.setData(bean);
    }

    private void addItemView(HSF10ShareHolderNumber shareHolderChangeItem){
        if(shareHolderChangeItem.getHolderNumber() ==  null){
            return;
        }
        View view = inflate(context, R.layout.item_f10_share_holder_number, null);
        contentContainer.addView(view);
        bindItemView(shareHolderChangeItem,view);
    }

    private void bindItemView(HSF10ShareHolderNumber shareHolderChangeItem, View view){

        TextView time = (TextView) view.findViewById(R.id.time);
        TextView number = (TextView) view.findViewById(R.id.number);
        TextView chg = (TextView) view.findViewById(R.id.chg);
        TextView price = (TextView) view.findViewById(R.id.price);

        time.setText(shareHolderChangeItem.getTimestamp() == null? "--" : DateUtil.format(new Date(shareHolderChangeItem.getTimestamp()), "yyyy/MM/dd"));
        // The count goes to formatSignedInt with true. The change goes through
        // formatSignedPercentBoxed and the price through formatFixed, each with two decimals.
        number.setText(shareHolderChangeItem.getHolderNumber() == null ? "--" : NumberFormatter.formatSignedInt(shareHolderChangeItem.getHolderNumber(),true));
        chg.setText(shareHolderChangeItem.getHolderChg() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(shareHolderChangeItem.getHolderChg(),2));
        price.setText(shareHolderChangeItem.getHolderPrice() == null ? "--" : NumberFormatter.formatFixed(shareHolderChangeItem.getHolderPrice(),2));

        // A null change is colored as zero.
        double holderChg = shareHolderChangeItem.getHolderChg() == null ? 0 :shareHolderChangeItem.getHolderChg();
        chg.setTextColor(colorHelper.getChangeColor(holderChg));
    }

}
