/*
 * Abstract base for stock chart views that split the view vertically into a top chart and a stack
 * of auxiliary sections, and outline each region. updateLayout turns the view size, session type
 * and simple-mode flag into cached heights, the gap, the bottom padding and the
 * sectionTops/sectionBottoms lists. drawChart then reads those fields to stroke the borders, and
 * indexAtX looks a coordinate up in the same lists. Subclasses supply the section count and the
 * indicator data for a given index. setSimpleMode and setTradeSessionType change the drawing only
 * after the next updateLayout, because the gap and heights are cached there.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;

public abstract class ChartView extends BaseView {

    protected float viewWidth;
    protected float viewHeight;
    protected float chartWidth;
    protected float chartStartX = 0.0f;

    protected IndicatorUpdateListener listener;
    /**
     * Type 2 is the only value for which getTopBottomGap returns a nonzero gap; any other value
     * makes the regions touch.
     */
    protected int tradeSessionType = 2;

    protected float topChartHeight;
    protected float bottomChartHeight;
    protected float topBottomGap;
    protected float bottomPadding;

    /**
     * Y where the lowest region ends: view height minus the 20dp bottom padding, set in
     * updateLayout.
     */
    protected float chartBottomY;

    protected boolean simpleMode = false;//图形精简模式

    /**
     * Copied from getMultiAuxNum in updateLayout, which also fills sectionTops and sectionBottoms
     * with exactly this many entries, so the draw and lookup loops can index both lists up to it.
     */
    public int multiAuxNum;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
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
     * Outlines the top chart with four 1px lines inset by one pixel, from x chartStartX+1 to
     * chartStartX+chartWidth-1 and from y 1 to topChartHeight-1, so each stroke stays inside its
     * region. The color comes from the resource id at index 0 of styledAttributes.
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
        // Simple mode draws one outline around the whole lower area, from just below the gap under
        // the top chart to one pixel above chartBottomY; otherwise each auxiliary section gets its
        // own rectangle from the cached lists.
        if(simpleMode){
            float startLeftX = this.chartStartX + 1;
            float endRightX = this.chartWidth + startLeftX - 2;
            float startTopY = topChartHeight+topBottomGap;
            float startBottomY = chartBottomY-1;

            canvas.drawLine(startLeftX, startTopY, endRightX, startTopY, paint);
            canvas.drawLine(startLeftX, startTopY, startLeftX, startBottomY, paint);
            canvas.drawLine(endRightX, startBottomY, endRightX, startTopY, paint);
            canvas.drawLine(endRightX, startBottomY, startLeftX, startBottomY, paint);
        }else {
            for (int i = 0; i < multiAuxNum; i++) {
                float startLeftX = this.chartStartX + 1;
                float endRightX = this.chartWidth + startLeftX - 2;
                canvas.drawRect(startLeftX, sectionTops.get(i), endRightX, sectionBottoms.get(i)-1, paint);
            }
        }
    }


    /**
     * Recomputes all cached geometry; it must run after a size, simple-mode or session-type change
     * and before drawing. The gap is read first because both height branches and the section
     * bounds depend on it.
     */
    public void updateLayout() {
        this.viewWidth = this.getViewWidth();
        this.viewHeight = this.getViewHeight();
        this.chartWidth = this.getChartWidth();
        this.chartStartX = this.getChartStartX();

        topBottomGap = getTopBottomGap();
        bottomPadding = DensityUtil2.dipToPx(getContext(), 20);

        this.multiAuxNum = getMultiAuxNum();
        this.topChartHeight = DensityUtil2.computeTopHeight(getContext(), this.viewHeight,multiAuxNum);
        if(simpleMode){
            // The top chart takes three quarters of the height left after the gap and padding, and
            // the single lower area takes the rest. Example: height 1000, gap 10, padding 40 gives
            // top (1000-10-40)*3/4 = 712.5 and bottom 1000-10-712.5-40 = 237.5.
            this.topChartHeight = (this.viewHeight-topBottomGap-bottomPadding)*3/4;
            this.bottomChartHeight = this.viewHeight - topBottomGap-topChartHeight-bottomPadding;
        }else{
            this.bottomChartHeight = DensityUtil2.computeBottomHeight(getContext(), this.viewHeight,multiAuxNum);
        }

        // vertical bounds of each auxiliary section below the top chart
        sectionTops.clear();
        sectionBottoms.clear();
        // Section i starts one gap below the end of the region above it and is bottomChartHeight
        // tall. With the numbers above, section 0 spans 722.5 to 960, which equals chartBottomY.
        for (int i = 0; i < multiAuxNum; i++) {
            sectionTops.add(topChartHeight+i* (bottomChartHeight+topBottomGap)+topBottomGap);
            sectionBottoms.add(topChartHeight+(i+1)* (bottomChartHeight+topBottomGap));
        }
        chartBottomY = this.viewHeight - bottomPadding;
    }

    /**
     * Returns the index of the first section whose open range (top, bottom) contains the value,
     * compared against the vertical bounds. A value on a boundary, in a gap, or with no sections
     * gives -1.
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
     * 5dp in simple mode and 20dp otherwise, but only when tradeSessionType is 2; any other type
     * gives 0.
     */
    public float getTopBottomGap() {
        if(tradeSessionType == 2){
            if(simpleMode){
                return DensityUtil2.dipToPx(getContext(), 5);
            }else {
                return DensityUtil2.dipToPx(getContext(), 20);
            }
        }
        return 0;
    }

    private String period;

    public abstract int findIndexAt(float x);

    public abstract ArrayList<CharSequence> getIndicatorValues(int index, Boolean isLast);

    public abstract ArrayList<String> getIndicatorLabelTitle();

    public abstract ArrayList<CharSequence> getLatestIndicator();

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setTradeSessionType(int tradeSessionType){
        this.tradeSessionType = tradeSessionType;
    }

    public interface IndicatorUpdateListener {
        public void onIndicatorUpdate();
    }
}
