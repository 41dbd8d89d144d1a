/*
 * Draws a pie of PieEntry2 slices, where each percent is a fraction of the full circle, starting
 * from the top. Each slice gets a leader line and a two-part label to one side, and a smaller
 * inner circle shows a title and a hold number. With no items, drawEmptyState draws two plain
 * concentric circles and the same centre text. Bounds are recomputed from the canvas clip on every
 * draw, and the setters do not invalidate.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.chart.util.ChartUtils;

import java.util.List;

public class CapitalAssortPieChart extends View {

    /**
     * Replaced in setDimension on every draw; labelBounds keeps its instance, and only its left
     * and right are set and read.
     */
    private RectF pieBounds = new RectF();
    private RectF labelBounds = new RectF();

    /**
     * Canvas angles grow clockwise from the positive x axis, so -90 starts the first slice at the
     * top.
     */
    private int startAngle = -90;
    private boolean showLabels = true;

    private String title = "净流入";
    private String holdNumber = "0.00";

    private List<PieEntry2> chartItems;

    /**
     * textColor and holdNumberColor stay 0, fully transparent, until setTextColor or setCenterText
     * supplies them.
     */
    private int textColor;
    private int bigCircleColor;
    private int smallCircleColor;
    private int holdNumberColor;

    public CapitalAssortPieChart(Context context) {
        this(context, null);
    }

    public CapitalAssortPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalAssortPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    private void initColors() {
        bigCircleColor = ResourceUtils.getThemeColor(R.attr.attr_fund_big_circle, getContext().getTheme());
        smallCircleColor = ResourceUtils.getThemeColor(R.attr.attr_fund_small_circle, getContext().getTheme());

        // Passes the medium typeface to FontUtil before any draw applies FontUtil to a paint.
        FontUtil.setTypeface(FontHelper.getMediumTypeface(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds must be set first, since both drawing paths read pieBounds and labelBounds.
        setDimension(canvas);
        drawPie(canvas);
    }

    private void drawPie(Canvas canvas) {
        if (chartItems != null && chartItems.size() > 0) {
            drawSlices(canvas);
        } else {
            drawEmptyState(canvas);
        }
    }

    private void drawSlices(Canvas canvas) {
        if (chartItems == null || chartItems.size() <= 0) {
            return;
        }

        Paint linePaint = getBrokeLinePaint();
        Paint arcPaint = getArcCiclePaint();
        Paint textPaint = createTextPaint(textColor);
        Paint.FontMetricsInt textMetrics = textPaint.getFontMetricsInt();

        float cx = pieBounds.centerX();
        float cy = pieBounds.centerY();

        float lastAngel = startAngle;
        float currentAngel = 0;
        float lastTagAngle = 0;
        float sweep = 360;
        float linesReferY = 0;

        float lineSX;
        float lineSY;
        float lineEX;
        float lineEY;

        Rect textBounds = new Rect();
        textPaint.getTextBounds("A", 0, 1, textBounds);
        // Label spacing uses the pixel height of "A" plus 8 px, not the full font line height.
        int fontHeight = textBounds.height() + 8;

        for (int i = 0; i < chartItems.size(); i++) {
            currentAngel = 0;

            PieEntry2 slice = chartItems.get(i);
            float val = slice.percent.floatValue();

            // Zero or negative slices draw nothing and do not advance the angle; a non-positive
            // last item is skipped the same way.
            if (val <= 0.f) {
                continue;
            }

            currentAngel = 360 * val;

            // The last item takes whatever sweep remains, so rounding cannot leave a gap. Example:
            // 0.3, 0.3 and 0.41 give 108, 108 and then 144 degrees rather than 147.6.
            if (i != chartItems.size() - 1) {
                sweep -= currentAngel;
            } else {
                currentAngel = sweep;
            }

            arcPaint.setColor(slice.color);
            canvas.drawArc(pieBounds, lastAngel, currentAngel, true, arcPaint);

            if (showLabels) {
                float wRadius = pieBounds.width() / 2.f;
                float htRadius = pieBounds.width() / 2.f;
                // Leader lines start on the pie edge and end 40 px further out along the slice's
                // middle angle.
                float wRadius2 = (pieBounds.width() + 80.f) / 2.f;

                float tagAngel = (lastAngel + lastAngel + currentAngel) / 2.f;
                double sliceXBase = Math.cos(tagAngel * Math.PI / 180);
                double sliceYBase = Math.sin(tagAngel * Math.PI / 180);
                Log.w("drawContent", "centerAngle:" + tagAngel);
                lineSX = (float) (cx + wRadius * sliceXBase);
                lineSY = (float) (cy + htRadius * sliceYBase);
                lineEX = (float) (cx + wRadius2 * Math.cos(tagAngel * Math.PI / 180));
                lineEY = (float) (cy + wRadius2 * Math.sin(tagAngel * Math.PI / 180));

                linePaint.setColor(slice.color);
                // Middle angles from 90 up to 270 have cos <= 0 and lie on the left half, so those
                // labels run left to labelBounds.left and are right-aligned.
                boolean isRight = tagAngel >= 90.f;

                // A previous tag angle of 0 is treated as "no previous label", so the line keeps
                // its natural end.
                if (lastTagAngle != 0.f) {
                    // When labels cross from the right half to the left half, spacing restarts
                    // from this line's own end.
                    if (lastTagAngle < 90.f && tagAngel > 90.f) {
                        linesReferY = lineEY;
                    } else {
                        // When the end is within fontHeight + 6 of the previous label, the shifted
                        // y lands exactly that gap away from it: below it on the right half and
                        // above it on the left half.
                        float dY = linesReferY - lineEY;
                        if (Math.abs(dY) < fontHeight + 6) {
                            // move the label line away from the previous one and slide its end along the slice direction
                            if (isRight) {
                                linesReferY = lineEY - (fontHeight + 6 - dY);
                            } else {
                                linesReferY = lineEY + (fontHeight + 6 + dY);
                            }
                            // b1 is the y-intercept and k2 the inverse slope of the line through
                            // the start and end points, so x = (y - b1) * k2 keeps the moved end
                            // on that line.
                            float b1 = (lineSX * lineEY - lineSY * lineEX) / (lineSX - lineEX);

                            float k2 = (lineSX - lineEX) / (lineSY - lineEY);

                            lineEX = (linesReferY - b1) * k2;
                        }else {
                            linesReferY = lineEY;
                        }

                    }
                } else {
                    linesReferY = lineEY;
                }
                canvas.drawLine(lineSX, lineSY, lineEX, linesReferY, linePaint);

                // labels
                FontUtil.applyToPaint(textPaint);
                // Offsets the baseline so the text is vertically centred on the horizontal line.
                float textOffsetY = (textMetrics.bottom - textMetrics.top) / 2 - textMetrics.bottom;
                float tBY = linesReferY + textOffsetY;

                // The label is split after its first two characters, with a 5 px gap between the
                // parts; the label must have at least two characters.
                if (isRight) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawLine(lineEX, linesReferY, labelBounds.left, linesReferY, linePaint);

                    textPaint.setColor(textColor);
                    float labelStart = labelBounds.left - 5;
                    String label = slice.label.toString();
                    // On the left half, the tail is drawn first, ending 5 px before
                    // labelBounds.left, and the first two characters are then placed further left
                    // by the tail's width plus 5.
                    canvas.drawText(slice.label, 2, slice.label.length(), labelStart, tBY, textPaint);

                    textPaint.getTextBounds(label, 2, label.length(), textBounds);
                    float labelStart2 = labelStart - (textBounds.width() + 5);

                    canvas.drawText(slice.label, 0, 2, labelStart2, tBY, textPaint);
                } else {
                    // On the right half, the order is reversed: the first two characters start 5
                    // px past labelBounds.right and the tail follows them.
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawLine(lineEX, linesReferY, labelBounds.right, linesReferY, linePaint);

                    textPaint.setColor(textColor);
                    float labelStart = labelBounds.right + 5;
                    String label = slice.label.toString();
                    canvas.drawText(slice.label, 0, 2, labelStart, tBY, textPaint);

                    textPaint.getTextBounds(label, 0, 2, textBounds);
                    float labelStart2 = labelStart + (textBounds.width() + 5);
                    canvas.drawText(slice.label, 2, slice.label.length(), labelStart2, tBY, textPaint);
                }

                lastTagAngle = tagAngel;
            }

            lastAngel += currentAngel;
        }

        Paint circleCenterPaint = createCirclePaint(bigCircleColor);
        // The inner circle has half the pie's radius and covers the slice centres so the centre
        // text sits on a plain ground.
        circleCenterPaint.setColor(smallCircleColor);
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 4.f, circleCenterPaint);

        if (!TextUtils.isEmpty(title)) {
            FontUtil.applyToPaint(textPaint);
            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // fontHeight / 4 uses integer division. Example: fontHeight 22 puts the title 10 px
            // above centre and, further down, the hold number 15 px plus 3dp below it. With no
            // hold number, the title moves to half a font height below centre.
            float crossBorderTop = cy - fontHeight / 4 * 2;
            if (TextUtils.isEmpty(holdNumber)) {
                crossBorderTop = cy + fontHeight / 2;
            }

            canvas.drawText(title, 0, title.length(), cx, crossBorderTop, textPaint);
        }

        if (!TextUtils.isEmpty(holdNumber)) {
            Paint holdPaint = getHoldNumberPaint();
            holdPaint.setColor(holdNumberColor);
            // The hold number uses its own 14dp paint and colour; the empty state instead draws it
            // with the 11dp text paint and without the 3dp offset.
            float crossBorderTopEnd = cy + fontHeight / 4 * 3 + ChartUtils.dpToPx(getContext(), 3);
            canvas.drawText(holdNumber, 0, holdNumber.length(), cx, crossBorderTopEnd, holdPaint);
        }
    }

    /**
     * The outer circle uses bigCircleColor, and the inner half-radius circle uses
     * smallCircleColor, matching the inner circle drawn over real slices.
     */
    private void drawEmptyState(Canvas canvas) {

        Paint emptyPaint = createCirclePaint(bigCircleColor);
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 2.f, emptyPaint);

        emptyPaint.setColor(smallCircleColor);
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 4.f, emptyPaint);

        float cx = pieBounds.centerX();
        float cy = pieBounds.centerY();
        Rect textBounds = new Rect();
        Paint textPaint = createTextPaint(textColor);
        textPaint.getTextBounds("A", 0, 1, textBounds);
        int fontHeiht = textBounds.height() + 8;

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        float crossBorderTop1 = cy - fontHeiht / 4 * 2;
        float crossBorderTop2 = cy + fontHeiht / 4 * 3;

        if (!TextUtils.isEmpty(title)) {
            canvas.drawText(title, 0, title.length(), cx, crossBorderTop1, textPaint);
        }
        if (!TextUtils.isEmpty(holdNumber)) {
            canvas.drawText(holdNumber, 0, holdNumber.length(), cx, crossBorderTop2, textPaint);
        }
    }

    private Paint createTextPaint(int color) {
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 11));

        return textPaint;
    }

    private Paint getArcCiclePaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private Paint getBrokeLinePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3.f);

        return paint;
    }

    private Paint createCirclePaint(int color) {
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(color);

        return circlePaint;
    }

    private Paint getHoldNumberPaint() {
        Paint holdPaint = new Paint();
        holdPaint.setColor(textColor);
        holdPaint.setAntiAlias(true);
        holdPaint.setTextSize(ChartUtils.dpToPx(getContext(), 14));
        holdPaint.setTextAlign(Paint.Align.CENTER);
        FontUtil.applyToPaint(holdPaint);

        return holdPaint;
    }

    /**
     * The pie is a square centred in the clip, with half-side equal to a fifth of the clip width,
     * using integer division. Example: clip width 500 gives a 200 px pie, and labelBounds reaches
     * 25 px past each side.
     */
    private void setDimension(Canvas canvas) {
        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);

        float overSize = bounds.width() / 5;

        float left = bounds.centerX() - overSize;
        float top = bounds.centerY() - overSize;
        float right = bounds.centerX() + overSize;
        float bottom = bounds.centerY() + overSize;

        pieBounds = new RectF(left, top, right, bottom);

        labelBounds.left = pieBounds.left - overSize / 4;
        labelBounds.right = pieBounds.right + overSize / 4;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Any empty string hides its line, and an empty holdNumber also moves the title down when
     * slices are drawn.
     */
    public void setCenterText(String title, String holdNumber, int holdColor) {
        this.title = title;
        this.holdNumber = holdNumber;
        holdNumberColor = holdColor;
    }

    public void setChartData(List<PieEntry2> items) {
        chartItems = items;
    }

    /**
     * percent is a fraction of the circle (0.25 gives 90 degrees); label is split after its first
     * two characters when drawn.
     */
    public static class PieEntry2 {
        public CharSequence label;
        public Double percent;
        public int color;
    }
}
