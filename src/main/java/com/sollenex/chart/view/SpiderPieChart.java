/*
 * Draws a pie with a central hole and leader lines running to two-colored labels on either side.
 * calculateContentRect sizes the pie square and the label columns from the drawing area, and
 * drawContent reads those bounds, so it depends on that step having run. drawContent draws from
 * the Slice list passed to setChartData. prepareData separately stores each data set's first entry
 * as a fraction of their sum in percents. Each drawn slice hands its label height and middle angle
 * to the next one, so labels that land close together can be pushed apart.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 蜘蛛式饼状图
 */
public class SpiderPieChart extends Chart {
    /**
     * One pie segment. percent is a fraction of the whole, so 0.25 is a quarter. drawContent
     * splits the label after its second character, so labels need at least two characters.
     */
    public static class Slice {
        public int color;
        public CharSequence label;
        public Double percent;
    }

    /**
     * Degrees in Canvas convention, clockwise from 3 o'clock; -90 starts at 12 o'clock, which the
     * left/right label test and the final top split line assume.
     */
    private int startAngle = -90;
    private String holeText;
    private float holePercent = 0.0f;
    private Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint splitLinePaint = new Paint();
    private Paint linePaint = new Paint();

    private Paint textPaint = new Paint();
    private Paint emptyPaint = new Paint();
    private RectF pieBounds = new RectF();
    private RectF labelBounds = new RectF();

    private List<Slice> slices = new ArrayList<>();
    private int textColor = 0xff000000;

    public SpiderPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpiderPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holePaint.setColor(0xffffffff);

        splitLinePaint.setColor(0xffffffff);
        splitLinePaint.setStyle(Paint.Style.STROKE);
        splitLinePaint.setAntiAlias(true);
        splitLinePaint.setStrokeWidth(3f);

        // Copies the split line setup; its color is replaced for each slice.
        linePaint = new Paint(splitLinePaint);

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(ChartUtils.dp2px(context, 12));
        // emptyPaint copies holePaint at this point, so a later setSplitLineColor changes the hole
        // but not the empty pie.
        emptyPaint = new Paint(holePaint);
    }

    public void setSplitLineColor(int color) {
        splitLinePaint.setColor(color);
        holePaint.setColor(color);
    }

    public void setEmptyColor(int color) {
        emptyPaint.setColor(color);
    }

    private float[] percents;

    @Override
    protected void prepareData(ChartData chartData) {


        // Each data set contributes only its first entry; values 1 and 3 give fractions 0.25 and
        // 0.75. A zero sum yields NaN or infinite fractions under float division.
        float sum = 0.0f;
        for (DataSet set : chartData.getDataSets()) {
            sum += set.getEntries().get(0).getValue();
        }

        percents = new float[chartData.getDataSets().size()];
        for (int i = 0; i < chartData.getDataSets().size(); i++) {
            DataSet set = chartData.getDataSets().get(i);
            percents[i] = set.getEntries().get(0).getValue() / sum;
        }
    }

    @Override
    protected void drawContent(Canvas canvas, Rect drawRect) {

        float cx = pieBounds.centerX();// x-coordinate of center
        float cy = pieBounds.centerY();// y-coordinate of center

        //文字高度
        Rect testRect = new Rect();
        textPaint.getTextBounds("A", 0, 1, testRect);
        // Row height for labels, the height of "A" plus 8 px; it is also the basis of the minimum
        // gap when labels are pushed apart.
        int labelLineHeight = testRect.height() + 8;

        if (slices == null || slices.size() == 0) {
            //无数据时候的空饼
            canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 2, this.emptyPaint);
        } else {
            float currentAngle = startAngle;// starting angle
            float sweep;  //sweep of slice

            float remainder = 360.f; //剩余总弧度

            float lastCenterAngle = 0;
            float lastLabelLineY = 0;

            for (int i = 0; i < slices.size(); i++) {
                Slice slice = slices.get(i);
                float percent = slice.percent.floatValue();
                Log.w("drawContent", "percent:" + percent);

                // Zero or negative slices draw nothing and change neither the angle nor the
                // previous-label state.
                if (percent <= 0) {
                    continue;
                }

                // A fraction of 0.25 becomes 90 degrees.
                sweep = percent * 360;

                // Example: fractions 0.333, 0.333 and 0.334 give sweeps of 119.88, 119.88 and then
                // the remaining 120.24.
                if (i != slices.size() - 1) {
                    remainder -= sweep;
                } else {
                    //最后一个特殊处理下,防止因精度处理的原因在360度处产生了几度的弧
                    sweep = remainder;
                    remainder = sweep;
                }
                renderPaint.setColor(slice.color);

                canvas.drawArc(pieBounds, currentAngle, sweep, true, renderPaint);
                // The split line runs from the center to 2 px past the rim along the slice's start
                // angle.
                float xdx = pieBounds.width() + 4;
                canvas.drawLine(cx, cy, (float) (cx + (xdx / 2) * Math.cos(currentAngle * Math.PI / 180)), (float) (cy + (xdx / 2) * Math.sin(currentAngle * Math.PI / 180)), splitLinePaint);


                float centerAngle = (currentAngle + currentAngle + sweep) / 2.f;

                Log.w("drawContent", "centerAngle:"+centerAngle);

                float d = pieBounds.width() / 2;
                // 标签引线的位置
                float lineStartX = (float) (cx + d * Math.cos(centerAngle * Math.PI / 180));
                float lineStartY = (float) (cy + d * Math.sin(centerAngle * Math.PI / 180));

                // The leader ends 40 px beyond the rim, along the slice's middle angle.
                float lineEndX = (float) (cx + ((pieBounds.width() + 80) / 2) * Math.cos(centerAngle * Math.PI / 180));
                float lineEndY = (float) (cy + ((pieBounds.width() + 80) / 2) * Math.sin(centerAngle * Math.PI / 180));

                linePaint.setColor(slice.color);
                // With the default start of -90 degrees, middle angles from 90 to 270 lie on the
                // left half.
                boolean isLeftSide = centerAngle >= 90;

                // 与上一个标签过近时错开，避免重叠
                float labelLineY;
                // The first slice, or a slice following one centered at exactly 0 degrees, keeps
                // its natural height. Crossing from the right half to the left also skips
                // adjustment, since those labels sit in different columns.
                if (lastCenterAngle != 0) {
                    if ((lastCenterAngle < 90 && centerAngle > 90) ) {
                        labelLineY = lineEndY;
                    } else {
                        float dy = (lastLabelLineY - lineEndY);
                        // Labels closer than a row plus 6 px are pushed, right-side ones further
                        // down and left-side ones further up. Example with a row plus gap of 30:
                        // previous y 200 and natural y 210 give dy -10 and a right-side y of 230,
                        // exactly 30 below.
                        if (Math.abs(dy) < labelLineHeight + 6) {

                            if (isLeftSide) {
                                labelLineY = lineEndY - (labelLineHeight + 6 - dy);
                            } else {
                                labelLineY = lineEndY + (labelLineHeight + 6 + dy);
                            }
                            // Slides the leader's end along the straight line through its start
                            // and original end until it reaches the new y, so the leader keeps its
                            // angle.
                            lineEndX = (labelLineY - (lineStartY * lineEndX - lineEndY * lineStartX) / (lineEndX - lineStartX)) * ((lineStartX - lineEndX) / (lineStartY - lineEndY));
                        } else {
                            labelLineY = lineEndY;
                        }
                    }
                } else {
                    labelLineY = lineEndY;
                }

                canvas.drawLine(lineStartX, lineStartY, lineEndX, labelLineY, linePaint);

                // Left-side labels are right-aligned at the label column. The text from the third
                // character on is drawn in the slice color, and the first two characters go in
                // textColor to its left.
                if (isLeftSide) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawLine(lineEndX, labelLineY,  labelBounds.left, labelLineY, this.linePaint);
                    float textX = labelBounds.left -5;
                    float textY = labelLineY + labelLineHeight/2;

                    textPaint.setColor(slice.color);
                    canvas.drawText(slice.label, 2, slice.label.length(), textX, textY, textPaint);

                    textPaint.setColor(textColor);
                    textPaint.getTextBounds(slice.label.toString(), 2, slice.label.length(), testRect);

                    canvas.drawText(slice.label, 0, 2, textX - (testRect.width() + 5), textY, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawLine(lineEndX, labelLineY, labelBounds.right, labelLineY, this.linePaint);
                    float textX = labelBounds.right + 5;
                    float textY = labelLineY + labelLineHeight/2;

                    textPaint.setColor(textColor);
                    canvas.drawText(slice.label, 0, 2, textX, textY, textPaint);

                    textPaint.setColor(slice.color);
                    textPaint.getTextBounds(slice.label.toString(), 0, 2, testRect);
                    canvas.drawText(slice.label, 2, slice.label.length(), textX + (testRect.width() + 5), textY, textPaint);
                }


                currentAngle += sweep;

                lastCenterAngle = centerAngle;
                lastLabelLineY = labelLineY;
            }

            // 上部不带折角
            canvas.drawLine(cx, cy, cx, cy - (pieBounds.width() + 4) / 2, splitLinePaint);
        }


        // Draw hole
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 4, holePaint);

        // Hole text is centered on the pie center, nudged down by half a label row.
        if (!TextUtils.isEmpty(holeText)) {
            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(holeText, 0, holeText.length(), cx, cy + labelLineHeight / 2 - 2, textPaint);
        }
    }

    @Override
    protected void calculateContentRect(Rect drawRect) {
        this.contentRect = new Rect(drawRect);

        // The integer width divided by 5 sets the pie radius, so a 500 px wide area gives radius
        // 100, a 200 px pie and a hole of radius 50. The label columns start a quarter radius
        // outside the pie on each side, and only their x edges are set.
        float donutWidth = drawRect.width() / 5;
        int cx = drawRect.centerX();// x-coordinate of center
        int cy = drawRect.centerY();// y-coordinate of center
        this.pieBounds = new RectF(cx - donutWidth, cy - donutWidth,
                cx + donutWidth, cy + donutWidth);

        this.labelBounds.left = this.pieBounds.left - donutWidth / 4;
        this.labelBounds.right = this.pieBounds.right + donutWidth / 4;
    }

    public float getHolePercent() {
        return holePercent;
    }

    public void setHolePercent(float holePercent) {
        this.holePercent = holePercent;
    }

    public Paint getHolePaint() {
        return holePaint;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }


    public void setChartData(List<Slice> chartData) {
        this.slices = chartData;
    }


    public void setHoleText(String holeText) {
        this.holeText = holeText;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
