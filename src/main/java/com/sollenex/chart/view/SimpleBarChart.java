/*
 * Draws one or more data sets as vertical bars and turns taps into bar indexes. Bars are laid out
 * from the right edge towards the left. drawContent fixes the baseline and a value range from the
 * first data set, then calls drawDataSet for each set; drawDataSet places each bar through
 * calcBarX and records its left edge in barPositions. drawXLabels reuses calcBarX so the labels
 * line up with the bars, and onTouchEvent searches barPositions, so a tap can only resolve after a
 * draw has filled it. Bar width, spacing and mode flags are plain fields read on every draw.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.data.Entry2;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的柱状图.
 */
public class SimpleBarChart extends BarLineChartBase {

    /**
     * Receives the tapped bar's position in barPositions, or -1 when the tap hits no bar; with
     * several data sets that position counts across all sets in drawing order.
     */
    public interface OnBarClickListener {
        void onBarClick(SimpleBarChart chart, int index);
    }

    public interface ValueFormatter {
        String format(float value);
    }

    /**
     * Y pixel of the zero line, set by updateBaseline on every draw: the bottom of the drawing
     * area in absolute mode, its vertical middle otherwise.
     */
    private float baseY = 0;
    private float labelOffset = 0;
    private PointF scratchPoint = new PointF();
    /**
     * Pixel sizes read by calcBarX; all start at zero, so bars have no width until setBarWidth is
     * called.
     */
    private float barSpace = 0;
    private float groupSpace = 0;
    private float barWidth = 0;
    /**
     * Smallest height of a non-negative bar in absolute mode, 5dp unless setMinHeight changes it,
     * so tiny values stay visible.
     */
    private float minHeight = 0;
    private boolean useNegativeColors = false;
    private boolean useEntryColors = false;
    private boolean drawValueText = false;
    private int zeroLineColor = Color.parseColor("#F0F0F0F0");
    /**
     * Horizontal inset in pixels, applied to both sides before bars and x labels are placed.
     */
    private int padding = 20;
    /**
     * When set, values are drawn by magnitude up from a bottom baseline instead of around a middle
     * baseline; nothing here turns it back off.
     */
    private boolean absoluteValues = false;
    private List<Float> barPositions = new ArrayList<>(); // 柱子左侧值
    private float[] touchDownPoint = new float[2]; // 手指按下时的坐标
    private OnBarClickListener barClickListener;
    /**
     * Zero turns off label truncation in drawXLabels.
     */
    private int maxXLabelLength;

    public SimpleBarChart(Context context) {
        this(context, null);
    }

    public SimpleBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        minHeight = ChartUtils.dp2px(getContext(), 5);
    }

    @Override
    protected void drawContent(Canvas canvas, Rect drawRect) {
        // The baseline comes from the unpadded rectangle; in absolute mode it still equals the
        // bottom of the padded rect below, whose bottom edge is never changed.
        updateBaseline(drawRect);

        float yMin = getMin();
        float yMax = getMax();
        // Outside absolute mode the range is made symmetric around zero so that the middle
        // baseline matches value zero; for example, min -3 and max 5 become -5 and 5.
        if (Math.abs(yMin) != Math.abs(yMax) && !absoluteValues) {
            if (Math.abs(yMin) > Math.abs(yMax)) {
                yMax = Math.abs(yMin);
            } else {
                yMin = -Math.abs(yMax);
            }
        }

        Rect rect = new Rect(drawRect);
        rect.left += padding;
        rect.right -= padding;
        // Leaves 11dp above the tallest absolute bar for its value text, which is drawn above the
        // bar in that mode.
        if (absoluteValues) {
            rect.top += ChartUtils.dp2px(getContext(), 11);
        }

        // Rebuilt on every draw so that touch lookup reflects only the bars of the latest pass.
        barPositions = new ArrayList<>();
        // Reversed drawing still passes rising dataIndex values, so the last data set takes the
        // position of index 0.
        if (reverseDraw) {
            for (int i = chartData.getDataSets().size();
                    i > 0; i--) {
                DataSet curDataset = chartData.getDataSets().get(i - 1);
                drawDataSet(canvas, rect, curDataset, yMin, yMax, chartData.getDataSets().size() - i);// 最先绘制的在最下层
            }
        } else {
            for (int i = 0; i < chartData.getDataSets().size(); i++) {
                DataSet curDataset = chartData.getDataSets().get(i);
                drawDataSet(canvas, rect, curDataset, yMin, yMax, i);
            }
        }
    }

    /**
     * Smallest value of the first data set only, compared by magnitude in absolute mode; with no
     * entries it returns Float.MAX_VALUE.
     */
    private float getMin() {
        DataSet d = chartData.getDataSets().get(0);
        float min = Float.MAX_VALUE;
        for (int ii = 0; ii < d.getEntries().size(); ii++) {
            float val = d.getEntries().get(ii).getValue();
            if (absoluteValues) {
                val = Math.abs(val);
            }
            if (val < min) {
                min = val;
            }
        }
        return min;
    }

    /**
     * Mirrors getMin with the comparison reversed, again reading only the first data set.
     */
    private float getMax() {
        DataSet d = chartData.getDataSets().get(0);
        float max = Float.MIN_VALUE;
        for (int ii = 0; ii < d.getEntries().size(); ii++) {
            float val = d.getEntries().get(ii).getValue();
            if (absoluteValues) {
                val = Math.abs(val);
            }
            if (val > max) {
                max = val;
            }
        }
        return max;
    }

    /**
     * 绘制一条柱状图.
     */
    private void drawDataSet(Canvas canvas, Rect rect, DataSet dataSet, float min, float max,
            int dataIndex) {
        // Keeps the right edge of entry 0, which calcBarX places rightmost; the zero line is drawn
        // out to it after the loop.
        float lastBarEnd = 0;
        for (int i = 0; i < dataSet.getEntries().size(); i++) {
            Entry2 entry = dataSet.getEntries().get(i);
            drawPaint.setStyle(Paint.Style.FILL);

            // Entry colors follow the sign of the trend (negative, positive, neutral); otherwise
            // the negative color applies only when enabled and the value is below zero.
            if (useEntryColors) {
                if (entry.getTrend() < 0) {
                    drawPaint.setColor(dataSet.getNegativeColor());
                } else if (entry.getTrend() > 0) {
                    drawPaint.setColor(dataSet.getColor());
                } else {
                    drawPaint.setColor(dataSet.getNeutralColor());
                }
            } else {
                if (useNegativeColors && entry.getValue() < 0) {
                    drawPaint.setColor(dataSet.getNegativeColor());
                } else {
                    drawPaint.setColor(dataSet.getColor());
                }
            }

            // Entry 0 ends at the padded right edge, and each later entry steps one group further
            // left.
            float barEnd =
                    calcBarX(rect.right, i, chartData.getDataSets().size(), dataIndex);
            float barStart = barEnd - getBarWidth();
            // Left edges are appended per entry and per data set, in the order findBarIndex
            // searches them.
            barPositions.add(barStart); // for touch

            float value = entry.getValue();
            if (absoluteValues) {
                value = Math.abs(value);
            }

            float top;
            float bottom;
            // Example outside absolute mode with rect top 100, bottom 300 and range -5 to 5: baseY
            // is 200, and value 2.5 gives top 300 - 200 * 7.5 / 10 = 150, a 50 px bar above the
            // baseline.
            if (value >= 0) {
                bottom = baseY;
                if (absoluteValues) {
                    // Height is proportional to value over max, measured up from rect.bottom,
                    // which equals baseY in this mode.
                    top = rect.bottom - (rect.height()) * value / (max);
                    float minBarHeight = minHeight;
                    // Raises the top until the bar is at least minHeight tall, zero values
                    // included.
                    if (bottom - top < minBarHeight) {
                        top = bottom - minBarHeight;
                    }
                } else {
                    top = rect.bottom - (rect.height()) * (value - min) / (max - min);
                }
            } else {
                // A negative bar hangs from the baseline down to its scaled value.
                bottom = rect.bottom - (rect.height()) * (value - min) / (max - min);

                top = baseY;

                // When the range collapses to a single value, the scaling above divides by zero,
                // so the bar is flattened to a line at the baseline, grey unless entry colors are
                // on.
                if ((max == 0 && min == 0) || max == min) {
                    if (!useEntryColors) {
                        drawPaint.setColor(Color.parseColor("#666666"));
                    }

                    bottom = top; // 值为空时，柱体为灰色的点
                }
            }

            if (value == 0) {
                if (!useEntryColors) {
                    drawPaint.setColor(Color.parseColor("#666666"));
                }
            }

            canvas.drawRect(barStart, top, barEnd, bottom, drawPaint);

            // Value text is 11dp. In absolute mode it sits just above the bar; otherwise it goes
            // on the far side of the baseline from the bar, below it for positive values and above
            // it for negative ones.
            if (drawValueText) {
                int valueTextSize = (int) ChartUtils.dp2px(getContext(), 11);
                float valueTop;
                if (absoluteValues) {
                    valueTop = top - valueTextSize / 2 - 3;
                } else {
                    if (value >= 0) {
                        valueTop = bottom + valueTextSize + 10;
                    } else {
                        valueTop = top - 15;
                    }
                }
                drawPaint.setTextSize(valueTextSize);
                drawPaint.setTextAlign(Paint.Align.LEFT);

                // Without a custom text color, or with entry colors on, the text keeps the bar's
                // fill color.
                if (valueTextColor != 0 && !useEntryColors) {
                    drawPaint.setColor(valueTextColor);
                }

                String label;
                // The formatter receives the signed entry value even in absolute mode; the default
                // format shows one decimal place, so 2.46 becomes 2.5.
                if (valueFormatter != null) {
                    label = valueFormatter.format(entry.getValue());
                } else {
                    label = String.format("%.1f", entry.getValue());
                }

                Rect textRect = new Rect();
                drawPaint.getTextBounds(label, 0, label.length(), textRect);
                // Centers the text over the bar using its measured width.
                canvas.drawText(label, barStart + (getBarWidth() - textRect.width()) / 2,
                        valueTop, drawPaint);
            }


            if (i == 0) {
                lastBarEnd = barEnd;
            } else if (i == dataSet.getEntries().size() - 1) {

            }
        }

        // Drawn after each data set's bars, so the line lies over them. It runs from x 0 to entry
        // 0's right end plus padding; for dataIndex 0 that reaches the right edge of the unpadded
        // area.
        zeroLinePaint.setColor(zeroLineColor);
        canvas.drawLine(0, baseY, lastBarEnd + padding, baseY, zeroLinePaint);
    }

    /**
     * Paint for the zero line; only its color is set, from zeroLineColor before each use.
     */
    protected Paint zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawXLabels(Canvas canvas, Rect drawRect) {
        // The label baseline sits 1.2 times the height of "A" below the padded rect's bottom.
        float xLabelHeight = ChartUtils.getTextHeight(xAxis.getTextPaint(), "A");
        Rect rect = new Rect(drawRect);
        rect.left += padding;
        rect.right -= padding;
        DataSet d = chartData.getDataSets().get(0);
        for (int i = 0; i < xLabels.size(); i++) {
            // Passes the last dataIndex, so with several data sets each label is centered under
            // the leftmost bar of its group.
            float barEnd =
                    calcBarX(rect.right, i, chartData.getDataSets().size(), chartData.getDataSets().size() - 1);

            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setColor(d.getColor());
            String text = xLabels.get(i);
            // Labels longer than the limit keep limit - 1 characters plus "..."; with a limit of
            // 5, "Revenue" becomes "Reve...".
            if (maxXLabelLength != 0 && text.length() > maxXLabelLength) {
                text = text.substring(0, maxXLabelLength - 1) + "...";
            }

            Rect measureText = new Rect();
            xAxis.getTextPaint().getTextBounds(text, 0, text.length(), measureText);
            float xStart = barEnd - getBarWidth() +
                    (getBarWidth() - measureText.width()) / 2; // 文本默认居中
            // Pulls a label back inside the unpadded right edge, and stops it from starting left
            // of x 0.
            if (xStart + measureText.width() > rect.right + padding) {
                xStart = rect.right + padding - measureText.width();
            }
            if (xStart < 0) {
                xStart = 0;
            }
            canvas.drawText(text, xStart, rect.bottom + xLabelHeight * 1.2f, xAxis.getTextPaint());
        }
    }


    public void setPadding(int padding) {
        this.padding = padding;
    }

    private void updateBaseline(Rect rect) {
        if (absoluteValues) {
            baseY = rect.top + rect.height();
        } else {
            baseY = rect.top + (rect.height() / 2);
        }
    }

    /**
     * Returns a bar's right edge. seriesIndex is the entry position, seriesCount the number of
     * data sets, and dataIndex the slot within a group. Example: right 1000, width 20, group space
     * 10, bar space 4, two sets, entry 1 and dataIndex 1 give 1000 - 40 - 14 - 24 = 922.
     */
    private float calcBarX(float rectBarEnd, int seriesIndex, int seriesCount, int dataIndex) {
        float barWidth = getBarWidth();
        float groupAndBarSpace = getGroupSpace() * seriesIndex + getBarSpace() * seriesIndex;
        float rectSpace = getBarSpace() * dataIndex + getBarWidth() * dataIndex;

        return rectBarEnd - barWidth * seriesIndex * seriesCount - groupAndBarSpace - rectSpace;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view does not take the gesture.
        if (barClickListener == null || barPositions == null) {
            return false;
        }
        switch (event.getAction()) {
            // Returning true on down keeps the matching up event coming to this view.
            case MotionEvent.ACTION_DOWN:
                touchDownPoint[0] = event.getX();
                touchDownPoint[1] = event.getY();
                return true;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // Up counts as a tap when the finger moved less than 10 px from the
                // down point.
                if (touchDistance(event) < 10) {
                    if (barClickListener != null) {
                        barClickListener.onBarClick(this, findBarIndex(event.getX()));
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance from the down point, truncated to int; moving 6 px across and 8 px
     * down gives exactly 10, which does not count as a tap.
     */
    private int touchDistance(MotionEvent event) {
        return (int) Math.sqrt(
                Math.pow(touchDownPoint[0] - event.getX(), 2) + Math.pow(touchDownPoint[1] - event
                        .getY(), 2));
    }

    /**
     * Returns the first bar with x strictly between its left edge and left edge plus barWidth, so
     * a tap exactly on an edge matches nothing; otherwise returns -1.
     */
    private int findBarIndex(float x) {
        for (int i = 0; i < barPositions.size(); i++) {
            float left = barPositions.get(i);
            if (x > left && x < left + barWidth) {
                return i;
            }
        }
        return -1;
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getBarSpace() {
        return barSpace;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getGroupSpace() {
        return groupSpace;
    }

    public void setGroupSpace(float groupSpace) {
        this.groupSpace = groupSpace;
    }

    public void enableAbsoluteValues() {
        absoluteValues = true;
    }

    public void enableNegativeColors() {
        useNegativeColors = true;
    }

    public void enableEntryColors() {
        useEntryColors = true;
    }

    public void setDrawValueText(boolean drawValueText) {
        this.drawValueText = drawValueText;
    }

    public void setZeroLineColor(int zeroLineColor) {
        this.zeroLineColor = zeroLineColor;
    }

    private ValueFormatter valueFormatter;

    public void setSimpleBarChartValueTextFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    private int valueTextColor;

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setOnBarClickListener(OnBarClickListener barClickListener) {
        this.barClickListener = barClickListener;
    }

    public void setMaxXLabelTextLength(int maxXLabelLength) {
        this.maxXLabelLength = maxXLabelLength;
    }
}
