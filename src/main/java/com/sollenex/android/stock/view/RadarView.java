/*
 * Draws a five-axis radar chart that compares two series, item and average, scaled into 0.2–1 of
 * the radius. setRadarData copies five entries, normalises each value between its min and max,
 * formats the label texts, reads two legend texts and posts a redraw. onDraw waits until every
 * list is filled, then recomputes the centre, radius and theme colours. It then draws the grid
 * rings, the axes and three text lines per axis. The item series is drawn as a translucent filled
 * polygon and the average series as an outline only. Finally, a two-entry legend is centred in the
 * reserved bottom strip.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stock.model.RadarBean;
import com.sollenex.android.stockchart.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {
    private int axisCount = 5;        // 雷达轴数
    /**
     * With five axes each step is 2π/5, or 72°.
     */
    private float angleStep = (float) (2 * Math.PI / axisCount); // 每条轴夹角大小
    private float pointRadius = DensityUtil.dp2pxDefault(3);      // 雷达落点圆的半径
    private int levelCount = 5;        // 蜘蛛网络层数
    /**
     * 77 of 255 is about 30% opacity.
     */
    private int fillAlpha = 77;       // 填充色透明度(0-255)
    private float strokeWidth = 1;      // 雷达边框，轴线，网格线宽度
    private float labelTextSize = DensityUtil.dp2pxDefault(12); // 轴坐标值字体大小
    /**
     * Subtracted from every axis angle, so axis i sits at i×72° − 90°. Since the screen's y axis
     * points down, axis 0 points straight up.
     */
    private float startAngle = (float) (Math.PI / 2); // 默认第一轴朝上
    /**
     * Height kept free at the bottom for the legend. The centre and radius are computed from the
     * space above it.
     */
    private float labelOffset = DensityUtil.dp2pxDefault(18);   // 底部图例预留高度


    private float radius;  // 蜘蛛网半径
    private int centerX, centerY;    // 蜘蛛网所在位置坐标X,Y

    // 画笔
    private Paint gridPaint; // 网格
    private Paint linePaint; // 线
    private Paint fillPaint; // 填充
    private Paint labelPaint;// 标记
    private Paint titlePaint;

    private int secondaryTextColor;

    private int primaryTextColor;

    private int gridColor;
    private int highlightColor;
    private int fundColor;
    private List<String> titles = new ArrayList<>();
    private List<Double> itemValues = new ArrayList<>();
    private List<Double> avgValues = new ArrayList<>();
    private List<String> itemTexts = new ArrayList<>();
    private List<String> avgTexts = new ArrayList<>();
    private String indicator1 = "";
    private String indicator2 = "";

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // 初始化画笔
    private void initPaints() {
        // 网格画笔
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        // The grid colour is chosen once, at construction, from the night-mode flag. Unlike the
        // colours set in updateLayout, it is not refreshed on later draws.
        if (ThemeManager.getInstance().isNightMode()) {
            gridColor = Color.parseColor("#333333");
        } else {
            gridColor = Color.parseColor("#E6ECF6");
        }
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);

        // 覆盖区域画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        //线
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        // 标签画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL);

        // 应用字体
        FontUtil.applyToPaint(labelPaint);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(labelTextSize);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setRadarData has filled all five lists.
        if (itemTexts.size() <= 0 || avgTexts.size() <= 0 || titles.size() <= 0 || itemValues.size() <= 0 || avgValues.size() <= 0) {
            return;
        }
        // Run on every draw, so size changes and theme colours are picked up.
        updateLayout();
        drawGrid(canvas);
        drawAxes(canvas);
        drawLabels(canvas);
        drawPolygon(canvas, itemValues,highlightColor, false);
        // Passing true sets the fill alpha to 0, so the average series shows only its outline and
        // dots.
        drawPolygon(canvas, avgValues, fundColor, true);
        drawIndicators(canvas);
    }

    private void drawIndicators(Canvas canvas) {
        Paint.FontMetricsInt fontMetricsInt = labelPaint
                .getFontMetricsInt();
        // Offset from a centre line to the text baseline, (bottom − top)/2 − bottom. It vertically
        // centres each legend text on its dot.
        float indicatorBaseLine = (fontMetricsInt.bottom - fontMetricsInt.top)
                / 2 - fontMetricsInt.bottom;

        float indicatorX = centerX;
        // The legend's centre line sits three quarters of labelOffset above the bottom edge.
        float indicatorY = getHeight() - labelOffset / 4 * 3;
        float pointWidthPadding = DensityUtil.dp2pxDefault(5);
        float indicatorPadding = DensityUtil.dp2pxDefault(10);
        float itemRadius = DensityUtil.dp2pxDefault(4);

        float indicatorWidth1 = labelPaint.measureText(indicator1);
        float indicatorWidth2 = labelPaint.measureText(indicator2);
        // Only the first legend text is trimmed, and it is measured again so that the centring
        // below uses the trimmed width.
        trimIndicator(indicatorWidth1);
        indicatorWidth1 = labelPaint.measureText(indicator1);

        // drawPolygon last left the fill alpha at 0 for the outline-only series, so the legend
        // dots need it back at full opacity.
        fillPaint.setAlpha(255);

        labelPaint.setColor(secondaryTextColor);

        //绘制指示点
        fillPaint.setColor(highlightColor);
        // The total width covers two dot diameters (4r), two dot-to-text paddings, the gap between
        // entries and both text widths. Subtracting half of it from the centre and adding r gives
        // the first dot's centre.
        float totalWidth = (itemRadius * 4 + pointWidthPadding * 2 + indicatorPadding + indicatorWidth1 + indicatorWidth2);
        float baseX = indicatorX - totalWidth / 2 + itemRadius;
        canvas.drawCircle(baseX, indicatorY, itemRadius, fillPaint);
        //绘制文本
        canvas.drawText(indicator1, baseX + (pointWidthPadding + itemRadius)
                + (indicatorWidth1 / 2), indicatorBaseLine + indicatorY, labelPaint);

        //绘制指示点
        fillPaint.setColor(fundColor);
        // Moves from the first dot's centre past its radius, padding, text width and the entry
        // gap, then one more radius to the second dot's centre.
        baseX += (pointWidthPadding + itemRadius + indicatorPadding + indicatorWidth1 + itemRadius);
        canvas.drawCircle(baseX, indicatorY, itemRadius, fillPaint);
        //绘制文本
        canvas.drawText(indicator2, baseX + (pointWidthPadding + itemRadius)
                + (indicatorWidth2 / 2), indicatorBaseLine + indicatorY, labelPaint);


    }

    private void updateLayout() {
        // The radius is 60% of half the smaller of the usable height and the width. In a 400×318
        // view, min(300, 400)/2 × 0.6 = 90.
        radius = (Math.min(getHeight() - labelOffset, getWidth()) / 2) * 0.6f;
        centerX = getWidth() / 2;
        centerY = (int) ((getHeight() - labelOffset) / 2);
        secondaryTextColor = ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        primaryTextColor = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        highlightColor = getContext().getResources().getColor(R.color.colorFF6D00);
        fundColor = getContext().getResources().getColor(R.color.pie_fund);
    }

    // 绘制网络
    private void drawGrid(Canvas canvas) {
        Path path = new Path();
        // With five levels, four rings are drawn at radius/4, 2/4, 3/4 and the full radius.
        float r = radius / (levelCount - 1);
        for (int i = 1; i < levelCount; i++) {
            float curR = r * i;
            path.reset();
            for (int j = 0; j < axisCount; j++) {
                if (j == 0) {
                    // Axis 0 points straight up, so its vertex needs no trigonometry.
                    path.moveTo(centerX, centerY - curR);
                } else {
                    float x = (float) (centerX + curR * Math.cos(angleStep * j - startAngle));
                    float y = (float) (centerY + curR * Math.sin(angleStep * j - startAngle));
                    path.lineTo(x, y);
                }
            }
            path.close();
            gridPaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, gridPaint);
        }
    }

    // 绘制轴线
    private void drawAxes(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < axisCount; i++) {
            path.reset();
            path.moveTo(centerX, centerY);
            float endX = (float) (centerX + radius * Math.cos(angleStep * i - startAngle));
            float endY = (float) (centerY + radius * Math.sin(angleStep * i - startAngle));
            path.lineTo(endX, endY);
            canvas.drawPath(path, gridPaint);
        }
    }

    // 绘制标签
    private void drawLabels(Canvas canvas) {

        for (int i = 0; i < axisCount; i++) {
            double cosV = Math.cos(angleStep * i - startAngle);
            double sinV = Math.sin(angleStep * i - startAngle);
            // Labels sit at 1.4× the radius. Each title has the item text 1.3 text sizes below it
            // and the average text 2.6 below.
            float x = (float) (centerX + radius * 1.4 * cosV);
            float y = (float) (centerY + radius * 1.4 * sinV);

            titlePaint.setColor(primaryTextColor);
            canvas.drawText(titles.get(i), x, y, titlePaint);
            labelPaint.setColor(highlightColor);
            canvas.drawText(itemTexts.get(i), x, y + labelTextSize * 1.3f, labelPaint);

            labelPaint.setColor(fundColor);
            canvas.drawText(avgTexts.get(i), x, y + labelTextSize * 2.6f, labelPaint);
        }
    }

    // 绘制覆盖区域
    private void drawPolygon(Canvas canvas, List<Double> values, int color, boolean showLine) {
        fillPaint.setColor(color);
        linePaint.setColor(color);
        Path path = new Path();
        // Dots are drawn fully opaque. The series' own alpha is applied only to the polygon fill
        // afterwards.
        fillPaint.setAlpha(255);
        for (int i = 0; i < axisCount; i++) {
            Double value = values.get(i);
            // Null entries get no dot and no vertex, so the polygon joins the remaining points
            // directly.
            if (value != null) {
                // The scaled value multiplies the radius. A value of 0.6 with a radius of 90 puts
                // the point 54px out along its axis.
                float x = (float) (centerX + radius * Math.cos(angleStep * i - startAngle) * value);
                float y = (float) (centerY + radius * Math.sin(angleStep * i - startAngle) * value);

                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                canvas.drawCircle(x, y, pointRadius, fillPaint);
            }
        }
        path.close();
        fillPaint.setAlpha(showLine ? 0 : fillAlpha);
        canvas.drawPath(path, fillPaint);

        linePaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, linePaint);
    }

    /**
     * Reads exactly five entries from each of titles, units, max, min, avg and item, plus
     * indicators 0 and 1. It clears the lists before filling them, and drawing uses only the
     * first five entries.
     */
    public void setRadarData(RadarBean bean) {
        titles.clear();
        itemValues.clear();
        avgValues.clear();
        itemTexts.clear();
        avgTexts.clear();
        for (int i = 0; i < 5; i++) {
            titles.add(bean.titles.get(i));
            String unit = bean.units.get(i);

            Double maxValue = bean.max.get(i);
            Double minValue = bean.min.get(i);
            Double avg = bean.avg.get(i);
            Double item = bean.item.get(i);

            if (maxValue != null && minValue != null && avg != null) {
                double scaleValue = 1;
                // When max equals min, the value is drawn at the full radius, which also avoids
                // dividing by zero.
                if (maxValue.doubleValue() != minValue.doubleValue()) {
                    //0.2-1之间
                    scaleValue = (avg.doubleValue() - minValue.doubleValue()) / (maxValue.doubleValue() - minValue.doubleValue());
                    // Maps the min–max range onto 0.2–1 so that the minimum still sits off-centre.
                    // With min 0, max 100 and a value of 50, the result is 0.5 × 0.8 + 0.2 = 0.6.
                    // Values outside min–max land outside that band.
                    scaleValue = scaleValue * 0.8f + 0.2f;
                }
                avgValues.add(scaleValue);
            } else {
                // Stored as null so that drawPolygon skips this axis.
                avgValues.add(null);
            }

            if (maxValue != null && minValue != null && item != null) {
                double scaleValue = 1;
                if (maxValue.doubleValue() != minValue.doubleValue()) {
                    //0.2-1之间
                    scaleValue = (item.doubleValue() - minValue.doubleValue()) / (maxValue.doubleValue() - minValue.doubleValue());
                    scaleValue = scaleValue * 0.8f + 0.2f;
                }
                itemValues.add(scaleValue);
            } else {
                itemValues.add(null);
            }

            // Each text is the formatted value plus its unit, or "- -" when the value is null.
            itemTexts.add(formatValue(maxValue, item, unit));
            avgTexts.add(formatValue(maxValue, avg, unit));
        }
        indicator1 = bean.indicators.get(0);
        indicator2 = bean.indicators.get(1);
        // Unlike invalidate, postInvalidate may be called from a non-UI thread.
        postInvalidate();
    }

    private String formatValue(Double maxValue, Double td, String unit) {
        String valueText = "- -";
        if (td != null) {
            valueText = NumberFormatter.formatMoneyNullable(td) + unit;
        }
        return valueText;
    }

    private void trimIndicator(float indicatorWidth1) {
        // Truncates only when the text is wider than half the screen and longer than 15
        // characters. It then keeps the first 15 characters and appends "...".
        if (indicatorWidth1 > DensityUtil.getScreenWidth(getContext()) / 2 && !TextUtils.isEmpty(indicator1) && indicator1.length() > 15) {
            indicator1 = indicator1.substring(0, 15)
                    + "...";
        }
    }
}
