/*
 * Shows a table of holders with an optional bar chart above it, titled by the holder type passed
 * in. setModel first sets the title. It then either switches to the empty state or sizes and fills
 * the bar chart, and finally rebuilds one row per holder, capped at five when the chart is shown.
 * Each row gives name, held count, ratio and a change label, with the label colored through the
 * shared StockColorScheme.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.HSF10ShareHolderItem;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.chart.util.ChartUtils;

import java.util.List;

public class F10ShareHolderView extends LinearLayout {

    private final Context context;
    private StockColorScheme colorHelper;

    // views
    private F10ShareHolderBarChart barChart;
    private LinearLayout emptyAllView, emptyDataView, contentContainer;
    private TextView nameTitleView;

    public F10ShareHolderView(Context context) {
        this(context, null);
    }

    public F10ShareHolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.colorHelper = StockColorScheme.getInstance();
        setOrientation(VERTICAL);

        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.widget_f10_share_holder, this);
        contentContainer = (LinearLayout) view.findViewById(R.id.share_holder_content);
        emptyAllView = (LinearLayout) view.findViewById(R.id.empty_view_for_all);
        emptyDataView = (LinearLayout) view.findViewById(R.id.empty_data_ll);
        nameTitleView = (TextView) view.findViewById(R.id.name_title);
        barChart = (F10ShareHolderBarChart) view.findViewById(R.id.barchart);
    }

    /**
     * Content is visible only when both flags are false, and emptyAllView when either is true;
     * emptyDataView is hidden only for (true, false).
     */
    public void setEmptyState(boolean showDataEmpty, boolean showEmptyAll) {
        emptyDataView.setVisibility(showDataEmpty && !showEmptyAll ? GONE : VISIBLE);
        contentContainer.setVisibility(!showDataEmpty && !showEmptyAll ? VISIBLE : GONE);
        emptyAllView.setVisibility(showEmptyAll || showDataEmpty ? VISIBLE : GONE);
    }


    public void setModel(HSF10ShareHolderModel model, String type, boolean showBarChart) {
        // 更新标题
        setNameTitleText(type);
        // Even with no items, the chart receives the model, which may be null here, and is redrawn
        // before returning.
        if (model == null || model.getHolderItemList() == null || model.getHolderItemList().size() <= 0) {
            setEmptyState(false, true);
            barChart.setShareHolderData(model, showBarChart);
            barChart.invalidate(); // re-draw
            return;
        } else {
            // 有数据
            setEmptyState(false, false);


            // 初始化bar chart 属性
            barChart.setBarWidth(ChartUtils.dp2px(context, 10));
            // The bar width of 10 dp and the total of 10 bars are set before the data on every
            // non-empty call.
            barChart.setTotalBarCount(10);
            barChart.setShareHolderData(model, showBarChart);
            barChart.invalidate(); // re-draw
        }

        List<HSF10ShareHolderItem> list = model.getHolderItemList();
        if(showBarChart){
            // With the chart on, rows are limited to the first five: 12 holders give 5 rows, 3
            // give 3. subList is a view over the model's list. Without the chart, every holder
            // gets a row.
            list = list.subList(0,list.size()<5?list.size():5);
        }
        //中间的itemView板块
        if (list != null && list.size() > 0) {
            // Rows are cleared only on this path, so an empty model leaves earlier rows in the
            // hidden container.
            contentContainer.removeAllViews();
            for (HSF10ShareHolderItem item : list) {
                addItemView(item);
            }
        }
    }

    private void addItemView(HSF10ShareHolderItem item) {
        View view = inflate(context, R.layout.item_f10_share_holder, null);
        contentContainer.addView(view);
        bindItemView(item, view);
    }

    private void bindItemView(HSF10ShareHolderItem item, View view) {
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView number = (TextView) view.findViewById(R.id.number);
        TextView ratio = (TextView) view.findViewById(R.id.ratio);
        TextView chg = (TextView) view.findViewById(R.id.chg);

        name.setText(item.getHolderName() == null || TextUtils.isEmpty(item.getHolderName()) ? "--" : item.getHolderName());
        number.setText(item.getHolderNumber() == null ? "--" : NumberFormatter.formatMoney(item.getHolderNumber()));
        // The ratio uses two decimals, and the change text comes from describeChange.
        ratio.setText(item.getHolderRatio() == null ? "--" : NumberFormatter.formatPercentBoxed(item.getHolderRatio(), 2));
        chg.setText(describeChange(item));

        // A null change, labelled as a new holder, is colored as a change of 1.
        double holderChg = item.getHolderChg() == null ? 1 : item.getHolderChg();
        chg.setTextColor(colorHelper.getChangeColor(holderChg));
    }

    /**
     * Null means a new holder (新进股东), exactly zero gives 不变 (unchanged), and any other value is
     * formatted by formatPercent.
     */
    private String describeChange(HSF10ShareHolderItem item) {
        if (item.getHolderChg() == null) {
            return "新进股东";
        } else if (item.getHolderChg() == 0) {
            return "不变";
        } else {
            return NumberFormatter.formatPercent(item.getHolderChg());
        }
    }

    private void setNameTitleText(String type) {
        // Any other type, including null, leaves the current title as it is.
        if (TextUtils.equals(type, "type_circula")) {
            nameTitleView.setText("流通股股东");
        } else if (TextUtils.equals(type, "type_top10")) {
            nameTitleView.setText("股东");
        }
    }

}
