/*
 * Gives the chart views shared theme colours and ready-made paints. The constructor reads the
 * THEME_ATTRS attributes from the theme, themeColor resolves one of them by its index, and the
 * paint methods build fresh anti-aliased paints for lines, dashed splits and text in those
 * colours. Rise and fall colours come from ChartColorUtil, and dp sizes are converted through
 * DensityUtil2.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;

/**
 * Base of the chart views: the theme's chart colours and the paints that the charts draw with.
 */
public class BaseView extends View {

    /**
     * The theme's colours, by index: 0 border, 1 split line, 2 chart text, 3 selected period,
     * 4 first-level text, 5 tab text, 6 second-level text, 7 cross line, 8 label text, 9 red,
     * 10 second line, 11 hint text. The names below are one array.
     */
    private static final int[] THEME_ATTRS = {R.attr.attr_chart_border_color, R.attr.attr_chart_split_color,
            R.attr.attr_chart_text_color, R.attr.attr_chart_period_selected_bg, R.attr.attr_text_level1_color,
            R.attr.attr_chart_tab_text_color, R.attr.attr_text_level2_color, R.attr.attr_text_level3_color,
            R.attr.attr_text_level1_color, R.attr.attr_chart_red_color, R.attr.attr_text_level2_color,
            R.attr.attr_text_level3_color};

    /**
     * All six of these names hold the one TypedArray that the constructor reads.
     */
    protected TypedArray styledAttributes;
    protected TypedArray themeAttributes;
    protected TypedArray themeArray;
    protected TypedArray themeAttrs;
    protected TypedArray attributes;
    protected TypedArray typedArray;

    private ChartColorUtil colorUtil;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices into the result follow the positions in THEME_ATTRS, and that position is what
        // themeColor's index means.
        styledAttributes = context.getTheme().obtainStyledAttributes(THEME_ATTRS);
        themeAttributes = themeArray = themeAttrs = attributes = typedArray = styledAttributes;
        colorUtil = new ChartColorUtil(context);
    }

    public float getViewWidth() {
        return getWidth();
    }

    public float getViewHeight() {
        return getHeight();
    }

    public int getThemeResourceId(int index) {
        // Gives 0 when the theme leaves the attribute unset.
        return styledAttributes.getResourceId(index, 0);
    }

    private int themeColor(int index) {
        // The index points into THEME_ATTRS: for example 0 is the border, 1 the split line and 2
        // the chart text.
        return getResources().getColor(getThemeResourceId(index));
    }

    /**
     * Red or green for a rise or a fall, as the user set it.
     */
    public int getChangeColor(double change) {
        return colorUtil.getColorForChange(change);
    }

    public int getChangeColor(Double change) {
        // A null change is taken as 0, so it gets the colour of no change.
        return getChangeColor(change == null ? 0 : change.doubleValue());
    }

    /**
     * Gives the same colour as getChangeColor, under another name, as getCandleColor below also
     * does.
     */
    public int getColorByValue(double change) {
        return getChangeColor(change);
    }

    public int getCandleColor(double change) {
        return getChangeColor(change);
    }

    protected int dp2px(int dp) {
        // Truncates the pixel value to an int.
        return (int) DensityUtil2.dp2px(getContext(), dp);
    }

    /**
     * The chart's label text size: 10dp.
     */
    public float getFontSize() {
        return DensityUtil2.dp2px(getContext(), 10);
    }

    public Paint getPaint() {
        // Each call builds a new paint, so a caller may change it without touching any other
        // caller's paint.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    public Paint createPaint(Paint.Align align) {
        Paint paint = getPaint();
        paint.setTextAlign(align);
        // Adds the text alignment and the chart font on top of the anti-aliased base paint.
        FontUtil.applyToPaint(paint);
        return paint;
    }

    public Paint getLinePaint(int color) {
        Paint paint = getPaint();
        paint.setColor(color);
        // A 1px stroke with no fill, for lines and paths.
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public Paint getBorderLinePaint() {
        return getLinePaint(themeColor(0));
    }

    public Paint getSplitLinePaint() {
        return getLinePaint(themeColor(1));
    }

    public Paint getSplitDashLinePaint() {
        Paint paint = getSplitLinePaint();
        // Dashes of 3dp with gaps of 3dp, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{DensityUtil2.dp2px(getContext(), 3), DensityUtil2.dp2px(getContext(), 3)}, 0));
        return paint;
    }

    /**
     * Text in the chart's text colour, the size in dp.
     */
    public Paint createTextPaint(float sizeDp, Paint.Align align) {
        Paint paint = createPaint(align);
        paint.setColor(themeColor(2));
        // The size is given in dp and converted to pixels; the overloads below all use 10dp.
        paint.setTextSize(DensityUtil2.dp2px(getContext(), sizeDp));
        return paint;
    }

    public Paint createTextPaint(Paint.Align align) {
        return createTextPaint(10f, align);
    }

    public Paint createTextPaintWithSize(float sizeDp, Paint.Align align) {
        return createTextPaint(sizeDp, align);
    }

    /**
     * Another name for createTextPaint, so the paint also gets the chart text colour.
     */
    public Paint createAlignedPaint(Paint.Align align) {
        return createTextPaint(align);
    }

    public Paint createAlignedPaint(float sizeDp, Paint.Align align) {
        return createTextPaint(sizeDp, align);
    }

    public Paint getTextPaint(Paint.Align align) {
        return createTextPaint(10f, align);
    }

    public Paint createLabelPaint(Paint.Align align) {
        Paint paint = createTextPaint(10f, align);
        // The same as a 10dp text paint, except that it uses colour 8.
        paint.setColor(themeColor(8));
        return paint;
    }

    /**
     * The hint drawn in an empty chart.
     */
    public Paint getEmtryTextPaint() {
        Paint paint = createTextPaint(12f, Paint.Align.LEFT);
        // 12dp and left aligned, in colour 11.
        paint.setColor(themeColor(11));
        return paint;
    }

}
