/*
 * Builds the margin-trading card: it inflates a layout holding a date title, a subtitle, a
 * FundLineChartView, an info button, a touch-capturing EventView and a press popup, and keeps
 * references to them. updateView pushes one FundMarginTradingBean into the title, the subtitle and
 * the chart. Drags on the EventView are turned into chart indices and values shown in the popup,
 * and are also forwarded to an optional outside DragListener. setLineChartType should be called
 * before updateView, because the chart uses the type when it accepts data.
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
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.quotecenter.margin.MarginPressInfoView;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.trade.view.StockFundMarginTradingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FundMarginTradingView extends LinearLayout {

    /**
     * Kept for inflating the layout and for opening the info dialog.
     */
    private Context context;
    private TextView updateDateView;                        //融资融券更新日期的title
    private TextView subTitleView;                          //融资余额
    private FundLineChartView lineChart;                       //折线图
    private View infoButton;
    private EventView eventView;
    private View separateLine;
    private MarginPressInfoView pressInfoView;
    private DragListener pressListener;
    /**
     * Copy of the chart's type, passed back to the chart when handlePress asks for an item's x
     * position.
     */
    private int lineChartType;
    /**
     * Used only to tag analytics events; logAction does nothing while it is null or has an empty
     * symbol.
     */
    private StockQuote stockQuote;
    public FundMarginTradingView(Context context) {
        this(context, null);
    }

    public FundMarginTradingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundMarginTradingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        bindViews();
    }

    private void bindViews() {
        // Inflating into this layout attaches the children here, so every findViewById below
        // searches the inflated content.
        View contentView = inflate(context, R.layout.widget_fund_margin_trading, this);
        infoButton = contentView.findViewById(R.id.info_btn);
        updateDateView = (TextView) contentView.findViewById(R.id.update_date);
        subTitleView = (TextView) contentView.findViewById(R.id.subtitle);
        lineChart = (FundLineChartView) contentView.findViewById(R.id.line_chart);
        pressInfoView = (MarginPressInfoView) contentView.findViewById(R.id.press_info);
        eventView = (EventView) contentView.findViewById(R.id.event_view);
        separateLine = contentView.findViewById(R.id.seperate_line);
        // Listeners are attached only after every child has been looked up, because they use
        // eventView, infoButton and pressInfoView.
        setListeners();
    }

    public void setStockQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    public void updateView(FundMarginTradingBean marginData, boolean showSeparate) {
        setSeperateLineVisible(showSeparate);
        // Title texts are refreshed before the chart receives the data, which may reorder the
        // bean's item list.
        setSubTitleText(marginData);
        setInfoText(marginData);
        lineChart.setData(marginData);
    }

    private void setSeperateLineVisible(boolean visible){
        separateLine.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置事件监听
     */
    private void setListeners() {
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new StockFundMarginTradingDialog(FundMarginTradingView.this.context).show();
                logAction(99);
            }
        });

        eventView.setType("small");
        eventView.setOnPressListener(new DragListener() {
            @Override
            public void onDragStart(float x, float y) {
                if (pressListener != null) {
                    pressListener.onDragStart(x, y);
                }
                // The popup position uses eventView.getPressedX() instead of the callback's x; on
                // start the outside listener is told before the popup updates, and on each move
                // after it.
                handlePress(eventView.getPressedX(), y);
            }

            @Override
            public void onDrag(float x, float y) {
                handlePress(eventView.getPressedX(), y);
                if (pressListener != null) {
                    pressListener.onDrag(x, y);
                }
            }

            @Override
            public void onDragEnd(float x, float y) {
                if (pressListener != null) {
                    pressListener.onDragEnd(x, y);
                }
                logAction(112);
            }

            @Override
            public void onPressEnd() {
                // Lifting the press hides the popup before the outside listener is told, and a
                // plain click on the event view hides it as well.
                pressInfoView.hide();
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
            }
        });

        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onClick(float x, float y) {
                pressInfoView.hide();
            }
        });
    }

    /**
     * Looks up the item under the pressed x and shows the popup with that item's chart x, the
     * left-axis and index values at y, and the chart's vertical extent. getIndexAt only clamps to
     * 119, so on shorter lists the index check drops presses past the last item.
     */
    private void handlePress(float x, float y) {
        final FundMarginTradingBean data = lineChart.getData();
        if (data == null || data.marginTradingItemList == null || data.marginTradingItemList.size() <= 0) {
            return;
        }
        int index = lineChart.getIndexAt(x);
        if (index < data.marginTradingItemList.size()) {
            final FundMarginTradingBean.FundMarginTradingItem item = data.marginTradingItemList.get(index);
            pressInfoView.show(item, lineChart.getXForIndex(index, lineChartType), y, lineChart.getValueText(x, y), lineChart.getIndexValueText(y), lineChart.getChartStartY(), lineChart.getChartEndY());
        }
    }

    public void setOnPressListener(DragListener pressListener) {
        this.pressListener = pressListener;
    }

    /**
     * Shows the largest non-null balance over the whole list, not only the 120 items the chart
     * reads, formatted by NumberFormatter.unitLabel; with no balances it formats 0, and with no
     * items the previous text is kept.
     */
    public void setSubTitleText(FundMarginTradingBean value) {
        if (value == null || value.marginTradingItemList == null || value.marginTradingItemList.size() <= 0) {
            return;
        }
        List<Double> values = new ArrayList<>();
        for (FundMarginTradingBean.FundMarginTradingItem item : value.marginTradingItemList) {
            if (item.margin_trading_amt_balance != null){
                values.add(item.margin_trading_amt_balance);
            }
        }
        double currentMax = 0;
        if (values.size() > 0){
            currentMax = Collections.max(values);
        }
        String maxString = NumberFormatter.unitLabel(currentMax);
        subTitleView.setText(maxString);
    }

    private void setInfoText(FundMarginTradingBean marginData) {
        // A missing inclusion date is shown as -- in the title.
        String dataString = marginData.inclusion_date == null ? "--" : DateUtil.format(new Date(marginData.inclusion_date), "yyyy-MM-dd");

        String titleText = ResourceUtils.getResources().getString(R.string.fund_margin_trading_chart_title, dataString);
        updateDateView.setText(titleText);
    }

    private void logAction(int subtype) {
        // Events are sent only for a quote with a symbol, and they carry the symbol and the quote
        // type.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }

        TrackEvent event = new TrackEvent(1600, subtype);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("type", String.valueOf(stockQuote.type));
        EventTracker.track(event);
    }


    public void setLineChartType(int type){
        // Forwarding the type keeps this view and the chart in step for drawing, for the reversal
        // in setData and for hit-testing.
        this.lineChartType = type;
        lineChart.setLineChartType(type);
    }
}
