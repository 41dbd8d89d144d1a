/*
 * Wraps a line chart with a touch overlay and two containers for press information, one on the
 * left and one on the right. Pressing or dragging maps the touch to a chart index, highlights it,
 * shows the container on the half of the chart opposite the finger, and reports the index and side
 * to the press-info listener. Lifting the finger leaves the highlight in place; a press-end
 * callback or a tap clears it. The listener must be set before any touch, because the start, end
 * and tap callbacks call it directly.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.view.EventView;

public class PressLineChartView extends LinearLayout {

    private final Context context;
    private LineChartView lineChart;
    private LinearLayout leftPressContainer;
    private LinearLayout rightPressContainer;
    private EventView eventView;
    private ShowPressInfoListener pressInfoListener;

    /**
     * The index last highlighted, kept so the end and tap handlers can clear that same highlight.
     */
    private int pressedIndex;

    public interface ShowPressInfoListener {

        void onPressStart();
        void onPressPositionChanged(int index, boolean isShowInRight);
        void onPressEnd();
    }

    public PressLineChartView(Context context) {
        this(context, null);
    }

    public PressLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = inflate(context, R.layout.widget_press_line_chart, this);
        lineChart = (LineChartView) rootView.findViewById(R.id.line_chart);
        leftPressContainer = (LinearLayout) rootView.findViewById(R.id.left_press_container);
        rightPressContainer = (LinearLayout) rootView.findViewById(R.id.right_press_container);
        eventView = (EventView) rootView.findViewById(R.id.event_view);
        bindEvents();
    }

    private void bindEvents() {
        // 支持按压事件
        eventView.setOnPressListener(new DragListener() {

            @Override
            public void onDragStart(float x, float y) {
                // The listener is told about the start before the data check, so it hears a start
                // even when the chart has no data.
                pressInfoListener.onPressStart();
                if (lineChart == null || lineChart.getLineData() == null) {
                    return;
                }

                // The side and the reported index come from the overlay's pressed X, while the
                // highlighted index comes from the callback's x.
                float pressedX = eventView.getPressedX();
                updatePressViews(pressedX, y);

                // 绘制选中的高亮相关(高亮线/垂直高亮线)
                pressedIndex = lineChart.getIndexAt(x);
                lineChart.setHighlight(true, pressedIndex);
            }

            @Override
            public void onDrag(float x, float y) {
                if (lineChart == null || lineChart.getLineData() == null) {
                    return;
                }

                float pressedX = eventView.getPressedX();
                updatePressViews(pressedX, y);

                // 绘制选中的高亮相关(高亮线/垂直高亮线)
                pressedIndex = lineChart.getIndexAt(x);
                lineChart.setHighlight(true, pressedIndex);
            }

            // Lifting the finger keeps the highlight. It clears on onPressEnd or on a tap.
            @Override
            public void onDragEnd(float x, float y) {

            }

            @Override
            public void onPressEnd() {
                hidePressViews();
                // Clears the highlight at the index stored by the last start or drag.
                lineChart.setHighlight(false, pressedIndex);
                pressInfoListener.onPressEnd();
            }
        });

        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {

            @Override
            public void onEventViewClick(float x, float y) {
                // A tap clears the press state in the same way as a press end.
                hidePressViews();
                lineChart.setHighlight(false, pressedIndex);
                pressInfoListener.onPressEnd();
            }
        });
    }

    /**
     * A press left of the chart center shows the right container, and one at or right of the
     * center shows the left one. With the center at 200, x = 150 shows the right container and
     * reports isShowInRight as true.
     */
    private void updatePressViews(float pressedX, float y) {
        float chartCenterX = lineChart.getChartCenterX();
        if (pressedX < chartCenterX) {
            rightPressContainer.setVisibility(View.VISIBLE);
            leftPressContainer.setVisibility(View.GONE);
        } else if (pressedX >= chartCenterX) {
            leftPressContainer.setVisibility(View.VISIBLE);
            rightPressContainer.setVisibility(View.GONE);
        }
        if (pressInfoListener != null) {
            int pressedPointIndex = lineChart.getIndexAt(pressedX);
            // isShown also needs every ancestor to be visible, so the side flag is false whenever
            // this view itself is hidden.
            pressInfoListener.onPressPositionChanged(pressedPointIndex, rightPressContainer.isShown());
        }
    }

    private void hidePressViews() {
        leftPressContainer.setVisibility(View.GONE);
        rightPressContainer.setVisibility(View.GONE);
    }

    /**
     * Replaces the data, resets the point count using the load-more flag, and invalidates so the
     * chart redraws.
     */
    public void setData(LineChartView.LineData data, boolean shouldLoadMore) {
        lineChart.setLineData(data);
        lineChart.resetPointCount(shouldLoadMore);
        lineChart.invalidate();
    }

    public void setLeftPressView(View leftView) {
        // Views are added each time this is called, so calling it twice leaves both views in the
        // container.
        leftPressContainer.addView(leftView);
    }

    public void setRightPressView(View rightPressView) {
        rightPressContainer.addView(rightPressView);
    }

    public void setShowPressInfoListener(ShowPressInfoListener pressInfoListener) {
        this.pressInfoListener = pressInfoListener;
    }

    public void setMinLineZero(boolean isMinLineZero) {
        lineChart.setMinLineZero(isMinLineZero);
    }

    public void setLineColors(int[] lineColors) {
        lineChart.setLineColors(lineColors);
    }

    public void setNeedDrawFillColor(boolean needDrawFillColor) {
        lineChart.setNeedDrawFillColor(needDrawFillColor);
    }
}
