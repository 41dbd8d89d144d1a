/*
 * Abstract base for a chart view with a top chart and a stack of auxiliary sections, laid out with
 * a fixed three-quarter split and no gap between regions. updateLayout caches the view size,
 * section count, heights and the sectionTops/sectionBottoms lists. drawChart reads those fields to
 * outline the top chart and every section, and indexAtX searches the same lists. Subclasses supply
 * the section count, the indicator titles and the latest values, and priceFormat is a shared
 * two-decimal formatter.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sollenex.android.stockchart.util.DensityUtil2;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class LongHuBaseChartView extends BaseView {

    protected float viewWidth;
    protected float viewHeight;
    protected float chartWidth;
    protected float chartStartX = 0.0f;

    protected IndicatorUpdateListener listener;
    protected int tradeSessionType = 2;
    /**
     * Pattern gives at least one integer digit and exactly two decimals, e.g. 12.3 becomes 12.30
     * and 0.456 becomes 0.46.
     */
    public DecimalFormat priceFormat = new DecimalFormat("0.00");

    protected float topChartHeight;
    protected float bottomChartHeight;
    protected float topBottomGap;
    protected float bottomPadding;

    protected float chartBottomY;

    protected boolean simpleMode = false;//图形精简模式

    public int multiAuxNum;

    public LongHuBaseChartView(Context context) {
        this(context, null);
    }

    public LongHuBaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getViewWidth() {
        return super.getViewWidth();
    }

    public float getChartWidth() {
        return this.getWidth();
    }

    public float getChartStartX() {
        return chartStartX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void drawChart(Canvas canvas) {
        this.drawBorder(canvas);
        this.drawBars(canvas);
    }


    /**
     * Draws four 1px lines inset by one pixel, from x chartStartX+1 to chartStartX+chartWidth-1
     * and from y 1 to topChartHeight-1, using the color resource at index 0 of styledAttributes.
     */
    public void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        int lineColor = this.getContext().getResources().getColor(styledAttributes.getResourceId(0, 0));
        paint.setColor(lineColor);
        paint.setStrokeWidth(1.0f);

        float startLeftX = this.chartStartX + 1;
        float startTopY = 1;
        float endRightX = this.chartWidth + startLeftX - 2;
        float endBottomY = this.topChartHeight - 1;
        canvas.drawLine(startLeftX, startTopY, endRightX, startTopY, paint);
        canvas.drawLine(startLeftX, startTopY, startLeftX, endBottomY, paint);
        canvas.drawLine(endRightX, endBottomY, endRightX, startTopY, paint);
        canvas.drawLine(endRightX, endBottomY, startLeftX, endBottomY, paint);
    }

    public void drawBars(Canvas canvas) {
        Paint paint = new Paint();
        int lineColor = this.getContext().getResources().getColor(styledAttributes.getResourceId(0, 0));
        paint.setColor(lineColor);
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.STROKE);

        // Draws one stroked rectangle per section whatever simpleMode holds, so updateLayout must
        // fill the lists first; each rectangle stops one pixel above its section's bottom.
        for (int i = 0; i < multiAuxNum; i++) {
            float startLeftX = this.chartStartX + 1;
            float endRightX = this.chartWidth + startLeftX - 2;
            canvas.drawRect(startLeftX, sectionTops.get(i), endRightX, sectionBottoms.get(i)-1, paint);
        }
    }


    /**
     * Recomputes all cached geometry and must run before drawing or lookups so that multiAuxNum
     * and both section lists agree.
     */
    public void updateLayout() {
        this.viewWidth = this.getViewWidth();
        this.viewHeight = this.getViewHeight();
        this.chartWidth = this.getChartWidth();
        this.chartStartX = this.getChartStartX();

        topBottomGap = getTopBottomGap();
        bottomPadding = DensityUtil2.dipToPx(getContext(), 20);

        this. multiAuxNum = getMultiAuxNum();
        // The top chart gets three quarters of the height minus 10dp, and the lower area is what
        // remains after it and the 20dp padding. Example: height 1000 with 10dp = 30px and 20dp =
        // 60px gives top 970*3/4 = 727.5 and bottom 1000-727.5-60 = 212.5.
        this.topChartHeight = (this.viewHeight-DensityUtil2.dipToPx(this.getContext(),10))*3/4;
        this.bottomChartHeight = this.viewHeight - this.topChartHeight-bottomPadding;

        // vertical bounds of each auxiliary section below the top chart
        sectionTops.clear();
        sectionBottoms.clear();
        // With a zero gap the sections stack edge to edge: section i spans topChartHeight +
        // i*bottomChartHeight to topChartHeight + (i+1)*bottomChartHeight. In the example, section
        // 0 spans 727.5 to 940, ending at chartBottomY.
        for (int i = 0; i < multiAuxNum; i++) {
            sectionTops.add(topChartHeight+i* (bottomChartHeight+topBottomGap)+topBottomGap);
            sectionBottoms.add(topChartHeight+(i+1)* (bottomChartHeight+topBottomGap));
        }
        chartBottomY = this.viewHeight - bottomPadding;
    }

    /**
     * Returns the first section whose open range (top, bottom) contains the value, or -1 if the
     * value sits on a boundary or there are no sections.
     */
    public int indexAtX(float x) {
        int ret = -1;
        for(int i = 0; i < multiAuxNum; i++){
            float top = sectionTops.get(i);
            float bottom = sectionBottoms.get(i);
            if(x > top && x < bottom){
                ret = i;
                break;
            }
        }
        return ret;
    }

    protected int dpToPx(int dp) {
        return (int) DensityUtil2.dipToPx(this.getContext(), dp);
    }

    public void setOnIndicatorUpdateListener(IndicatorUpdateListener listener) {
        this.listener = listener;
    }

    public ArrayList<Float> sectionTops = new ArrayList<Float>();
    public ArrayList<Float> sectionBottoms = new ArrayList<Float>();

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public abstract int getMultiAuxNum();

    public float getTopChartHeight() {
        return topChartHeight;
    }

    public float getBottomChartHeight() {
        return bottomChartHeight;
    }

    /**
     * Always 0, so no gap separates the top chart and the sections, whatever tradeSessionType
     * holds.
     */
    public float getTopBottomGap() {
        return 0;
    }

    private String period;


    public abstract ArrayList<String> getIndicatorLabelTitle();

    public abstract ArrayList<CharSequence> getLatestIndicator();

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public interface IndicatorUpdateListener {
        public void onIndicatorUpdate();
    }
}
