/*
 * Shows a margin-trading line chart with a header row, a value popup and a touch layer, all
 * inflated into this vertical LinearLayout. setLineChartType should come before setData, because
 * setData fills the header from the stored type and the chart and popup also use it. setData
 * writes the header, may reverse the items in place, then hands the bean to the chart. Presses and
 * drags on the EventView look up the item under the pressed position and show it in the popup, and
 * are also passed on to an optional outside DragListener.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.view.FundLineChartView;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.view.EventView;

import java.util.Collections;

public class QuoteCenterMarginTradingView extends LinearLayout {

    private View lineIcon;
    private View squareIcon;
    private TextView infoOneText;
    private TextView infoTwoText;
    private FundLineChartView lineChart;
    private MarginTradingPressInfoView pressInfoView;
    private DragListener pressListener;
    private EventView eventView;
    /**
     * Stays 0 until setLineChartType is called; only types 2, 3 and 4 change the header, and the
     * value is also passed to the chart and the popup.
     */
    private int lineChartType;
    private Context context;

    public QuoteCenterMarginTradingView(Context context) {
        this(context, null);
    }

    public QuoteCenterMarginTradingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteCenterMarginTradingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initViews because inflation there uses it.
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this view, so every
        // later lookup finds its view here.
        View rootView = inflate(context, R.layout.widget_quote_center_margin_trading, this);
        lineIcon = rootView.findViewById(R.id.info_line_icon);
        squareIcon = rootView.findViewById(R.id.info_square_icon);
        infoOneText = (TextView) rootView.findViewById(R.id.info_one);
        infoTwoText = (TextView) rootView.findViewById(R.id.info_two);
        lineChart = (FundLineChartView) rootView.findViewById(R.id.line_chart);
        pressInfoView = (MarginTradingPressInfoView) rootView.findViewById(R.id.press_info);
        eventView = (EventView) rootView.findViewById(R.id.event_view);
        initListeners();
    }

    /**
     * 设置折线数据
     */
    public void setData(FundMarginTradingBean data) {
        if (data == null) {
            return;
        }
        setInfoText(data);
        // Lists of 120 or more items are reversed before charting and shorter ones are charted in
        // the given order; e.g. with 150 items the first item becomes the last. The reversal works
        // in place on the caller's list, so passing the same bean again flips it back.
        if (data.marginTradingItemList != null && data.marginTradingItemList.size() >= 120) {
            reverseItems(data);
        }
        lineChart.setData(data);
    }

    /**
     * Guards null and empty lists itself, although setData only calls it once the list has at
     * least 120 items.
     */
    private void reverseItems(FundMarginTradingBean dataList) {
        if (dataList == null || dataList.marginTradingItemList == null) {
            return;
        }
        if (dataList.marginTradingItemList.size() <= 0) {
            return;
        }
        Collections.reverse(dataList.marginTradingItemList);
    }

    private void initListeners() {
        eventView.setType("small");
        eventView.setOnPressListener(new DragListener() {
            @Override
            public void onDragStart(float x, float y) {
                if (pressListener != null) {
                    pressListener.onDragStart(x, y);
                }
                // The popup is placed from the EventView's pressed x, while the raw x goes to the
                // outside listener; here the outside listener is called before the popup updates,
                // and in onDrag it is called after.
                updatePressInfo(eventView.getPressedX(), y);
            }

            @Override
            public void onDrag(float x, float y) {
                updatePressInfo(eventView.getPressedX(), y);
                if (pressListener != null) {
                    pressListener.onDrag(x, y);
                }
            }

            @Override
            public void onDragEnd(float x, float y) {
                // Ending a drag leaves the popup in place; it is hidden on press end or on a tap.
                if (pressListener != null) {
                    pressListener.onDragEnd(x, y);
                }
            }

            @Override
            public void onPressEnd() {
                // The popup is hidden before the press end is forwarded, so no stale point stays
                // shown.
                pressInfoView.hide();
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
            }
        });
        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onClick(float x, float y) {
                // A plain tap on the chart area closes any open popup.
                pressInfoView.hide();
            }
        });

    }

    private void updatePressInfo(float x, float y) {
        FundMarginTradingBean data = lineChart.getData();
        // Before the chart has data, or when its list is empty, a press shows nothing.
        if (data == null || data.marginTradingItemList == null || data.marginTradingItemList.size() <= 0) {
            return;
        }
        // The chart maps the x position to an item index; an index equal to or past the list size
        // shows no popup.
        int index = lineChart.getIndexAt(x);
        if (index < data.marginTradingItemList.size()) {
            FundMarginTradingBean.FundMarginTradingItem bean = data.marginTradingItemList
                    .get(index);
            // The popup's x is snapped to the item's own position for this chart type, while the
            // two value texts come from the raw press point.
            pressInfoView.showData(bean, lineChart.getXForIndex(index, lineChartType), y, lineChart.getValueText(x, y),
                    lineChart.getIndexValueText(y), lineChart.getChartStartY(), lineChart.getChartEndY(), lineChartType);
        }
    }


    /**
     * 设置滑动监听
     */
    public void setOnPressListener(DragListener listener) {
        // Replaces any earlier listener; passing null stops the forwarding and the popup still
        // works.
        this.pressListener = listener;
    }

    /**
     * 设置表头
     */
    private void setInfoText(FundMarginTradingBean data) {
        // Type 2 shows the line icon and types 3 and 4 the square icon; for any other type the
        // icons and first text stay as they were.
        switch (lineChartType) {
            case 2: {
                lineIcon.setVisibility(VISIBLE);
                squareIcon.setVisibility(GONE);
                infoOneText.setText("融资融券余额(亿)");
            }
                break;
            case 3: {
                lineIcon.setVisibility(GONE);
                squareIcon.setVisibility(VISIBLE);
                infoOneText.setText("融资买入(亿)");
            }
                break;
            case 4: {
                lineIcon.setVisibility(GONE);
                squareIcon.setVisibility(VISIBLE);
                infoOneText.setText("融资净买入(亿)");
            }
                break;
        }

        // The second header text falls back to "--" when the bean has no index name.
        infoTwoText.setText(data.index_name == null ? "--" : data.index_name);
    }

    /**
     * Stored for the header and the popup and also passed to the chart; call it before setData so
     * the header matches the data.
     */
    public void setLineChartType(int type) {
        lineChartType = type;
        lineChart.setLineChartType(type);
    }
}
