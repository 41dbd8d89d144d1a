/*
 * Draws a bar chart of shareholder ratios from an HSF10ShareHolderModel on top of the chart base
 * class. setShareHolderData stores the model and marks data as pending. On each draw, dispatchDraw
 * either prints a centred empty-data message or hands off to the base class, which calls
 * drawChartContent. That method rebuilds holderRatios and their maximum through getMax, then
 * drawBars places bars by getBarX and labels the first and last bar. Bar width and slot count come
 * from setBarWidth and setTotalBarCount.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.util.ChartUtils;
import com.sollenex.chart.view.BarLineChartBase;

import java.util.ArrayList;
import java.util.List;

public class F10ShareHolderBarChart extends BarLineChartBase {

    /**
     * Set by setShareHolderData and cleared once the empty message is drawn, so the message is
     * drawn only on the first draw after empty data is set.
     */
    private boolean hasPendingData;
    private float baseY = 0;
    /**
     * Cleared and refilled by getMax on every content draw, with null ratios stored as 0.
     */
    private List<Double> holderRatios = new ArrayList<>();
    private boolean showReportName;
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint emptyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String barColor = "#3B7EEE";
    /**
     * Starts at 0, so bars have no width until setBarWidth is called.
     */
    private float barWidth = 0;
    /**
     * Number of bar slots used to space the bars across the width; this is not the number of bars
     * actually drawn.
     */
    private int totalBarCount = 10;
    private HSF10ShareHolderModel shareHolderModel;
    private String emptyText = "暂无相关数据";
    /**
     * Baseline of the first bar's label, saved in drawBars so drawReportName prints the report
     * name on the same line.
     */
    private float labelY;
    private int textColor;
    private int gridColor;
    private int emptyTextColor;

    public F10ShareHolderBarChart(Context context) {
        this(context, null);
    }

    public F10ShareHolderBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textColor = ResourceUtils.getThemeColor(R.attr.attr_share_holder_bar_text, context.getTheme());
        gridColor = ResourceUtils.getThemeColor(R.attr.attr_bg_content, context.getTheme());
        emptyTextColor = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        // A fresh empty data set is handed to the base class on every draw.
        buildChartData();
        if (hasPendingData && (shareHolderModel == null || shareHolderModel.getHolderItemList() == null || shareHolderModel.getHolderItemList().size() <= 0)) {
            drawEmptyText(canvas);
            hasPendingData = false;
            return;
        }
        super.dispatchDraw(canvas);
    }

    private void drawEmptyText(Canvas c) {
        int fontSize = (int) ChartUtils.dp2px(getContext(), 14);
        emptyTextPaint.setColor(emptyTextColor);
        emptyTextPaint.setTextSize(fontSize);
        int textWidth = (int) emptyTextPaint.measureText(emptyText);
        // Centred horizontally. The y value is the text baseline, placed half a text size above
        // the vertical middle.
        c.drawText(emptyText, (getWidth() - textWidth) / 2, (getHeight() - emptyTextPaint.getTextSize()) / 2, emptyTextPaint);
    }

    @Override
    protected void drawChartContent(Canvas canvas, Rect chartRenderRect) {
        // baseY becomes the bottom edge of the render rect, which is also the bottom of
        // drawableRect.
        updateBaseY(chartRenderRect);
        double chartMax = getMax(); //最大值
        Rect drawableRect = new Rect(chartRenderRect);
        // An 11dp inset at the top leaves room for labels above the tallest bar.
        drawableRect.top += (int) ChartUtils.dp2px(getContext(), 11);
        // The minimum is fixed at 0, so bar heights scale from 0 up to the largest ratio.
        drawBars(canvas, drawableRect, chartMax, 0);
    }

    private void drawBars(Canvas c, Rect drawableRect, double chartMax, double chartMin) {
        List<Double> holderRatios = this.holderRatios;
        if (holderRatios == null || holderRatios.size() <= 0) {
            return;
        }
        // With the minimum at 0, a maximum of 0 (no positive ratio) draws nothing.
        if (chartMax == chartMin) {
            return;
        }
        int barCount = holderRatios.size();

        for (int i = 0; i < barCount; i++) {
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(Color.parseColor(barColor));
            float right = getBarX(drawableRect.left, i);
            float left = right - getBarWidth();
            float top;
            float bottom;
            double ratio = holderRatios.get(i);
            // Example: drawable height 100, chartMax 40 and ratio 20 give a bar 50 tall rising
            // from baseY.
            if (ratio >= 0) { // 正向
                double bottomAbsolute = drawableRect.bottom;
                double deltaAbsolute = drawableRect.height() * ratio / (chartMax);
                top = (float) (bottomAbsolute - deltaAbsolute);
                bottom = baseY;
            } else { // 负向
                top = baseY;
                double bottomAbsolute = drawableRect.bottom;
                // With chartMin 0 this places bottom at drawableRect.bottom minus
                // height*ratio/chartMax. For height 100, chartMax 40 and ratio -10, that is 25
                // pixels below baseY, with top at baseY.
                double topAbsolute = (bottomAbsolute - drawableRect.height() * (ratio - chartMin) / (chartMax - chartMin));
                bottom = (float) topAbsolute;
            }
            c.drawRect(left, top, right, bottom, barPaint);
            // Values are labelled only on the first and last bar
            if (i == 0 || i == barCount - 1) {
                int tSize = (int) ChartUtils.dp2px(getContext(), 10);
                // The label baseline sits half the text size plus 3 pixels above the bar top.
                float y = top - tSize / 2 - 3;
                float x = left;
                textPaint.setTextSize(tSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(textColor);
                String tStr = NumberFormatter.formatPercent(ratio, 2);
                Rect tRect = new Rect();
                textPaint.getTextBounds(tStr, 0, tStr.length(), tRect);
                FontUtil.applyToPaint(textPaint);
                if (i == 0) {
                    labelY = y;
                    drawReportName(c, right);
                }
                // With more than one bar, the last label is right-aligned to its bar's right edge,
                // while the first stays left-aligned at its bar's left edge.
                if (i == barCount - 1 && barCount > 1) {
                    x = right - textPaint.measureText(tStr);
                }
                c.drawText(tStr, x, y, textPaint);
            }
        }
        linePaint.setColor(gridColor);
        // The base line runs from x 0 to the drawable right edge at baseY.
        c.drawLine(0, baseY, drawableRect.right, baseY, linePaint);
    }

    private void drawReportName(Canvas canvas, float originX) {
        if (!showReportName) {
            return;
        }
        // The model is read directly here; drawBars only calls this when ratios exist, which
        // requires a non-null model.
        if (shareHolderModel.getTimesList() == null || shareHolderModel.getTimesList().size() <= 0) {
            return;
        }
        String reportName = shareHolderModel.getTimesList().get(0).getReportName();
        Rect tRect = new Rect();
        textPaint.getTextBounds(reportName, 0, reportName.length(), tRect);
        int textWidth = tRect.width();
        // Right-aligned to the view width with a 1dp margin, using the width measured by
        // getTextBounds.
        float x = getWidth() - textWidth - (int) ChartUtils.dp2px(getContext(), 1);
        canvas.drawText(reportName, x, labelY, textPaint);
    }

    /**
     * Side effect: clears and refills holderRatios. Returns the largest ratio but never less than
     * 0; a null or empty model returns 0 and leaves the list empty.
     */
    private double getMax() {
        double maxValue = 0;
        if (holderRatios != null) {
            holderRatios.clear();
        }
        if (shareHolderModel == null) {
            return maxValue;
        }
        if (shareHolderModel.getHolderItemList() == null) {
            return maxValue;
        }
        if (shareHolderModel.getHolderItemList().size() <= 0) {
            return maxValue;
        }
        for (int i = 0; i < shareHolderModel.getHolderItemList().size(); i++) {

            Double holderRatio = shareHolderModel.getHolderItemList().get(i).getHolderRatio();
            if (holderRatio == null) {
                holderRatio = 0d;
            }
            holderRatios.add(holderRatio);
            if (holderRatio > maxValue) {
                maxValue = holderRatio;
            }
        }
        return maxValue;
    }

    /**
     * 计算X轴位置
     */
    private float getBarX(float zeroX, int index) {
        // Example: width 1000, barWidth 50, totalBarCount 10 give spacing 500/9 ≈ 55.6. The
        // returned right edge is zeroX+50 for index 0 and zeroX+155.6 for index 1. totalBarCount
        // must be above 1 for a finite spacing.
        float spaceX = (getWidth() - getBarWidth() * totalBarCount) / (totalBarCount - 1);
        float x = index * spaceX;
        x = zeroX + x + getBarWidth() * (index + 1);
        return x;
    }

    /**
     * 更新y轴底部位置
     */
    private void updateBaseY(Rect chartRenderRect) {
        baseY = chartRenderRect.top + chartRenderRect.height();
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setTotalBarCount(int totalBarCount) {
        this.totalBarCount = totalBarCount;
    }

    public void setShareHolderData(HSF10ShareHolderModel shareHolderModel, boolean showReportName) {
        this.hasPendingData = true;
        this.shareHolderModel = shareHolderModel;
        this.showReportName = showReportName;
        this.buildChartData();
    }

    /**
     * Gives the base class a chart data object holding one empty unnamed data set; the bars
     * themselves come from holderRatios, not from this data.
     */
    private void buildChartData() {
        ChartData chartData = new ChartData();
        ArrayList<DataSet> dataSets = new ArrayList<>();
        DataSet dataSet = new DataSet("", new ArrayList<>());
        dataSets.add(dataSet);
        chartData.setDataSets(dataSets);
        setData(chartData);
    }
}
