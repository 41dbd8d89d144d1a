/*
 * Draws a line chart for the data held by a ChartAdapter and shows a crosshair on long press.
 * refresh passes scale and multiplier to the adapter, renders the fill area, grid, dashed
 * reference lines, axis labels and series lines once into an off-screen bitmap, then lazily
 * creates the crosshair and label child views; onDraw only copies that bitmap. Touch handling arms
 * a 280 ms long press, and updateCrosshair then maps the touch position back to a value and a
 * point index, moves the overlay views and reports the point through PointListener. All drawing
 * and the touch lookup share one vertical mapping: chartHeight (view height minus bottomMargin)
 * spans adapter min to max.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppSettings;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.index.EvaRankItemDetailActivity;
import com.sollenex.android.index.adapter.ChartAdapter;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.stock.fund.FundChart.ChartSeries;
import com.sollenex.android.stockchart.util.DisplayUtil;

import java.math.BigDecimal;
import java.util.List;

public class ChartView extends FrameLayout {
    final String tag = "EvaChartView";
    /**
     * Cached rendering of the whole chart, rebuilt by renderBitmap on each refresh; onDraw
     * triggers a refresh while it is null or recycled.
     */
    Bitmap bitmap;
    /**
     * Height in pixels of the strip below the plot that holds the category labels; initAttributes
     * replaces the initial 60 with 20dp before any drawing.
     */
    public int bottomMargin = 60;
    Paint bitmapPaint;
    View verticalLine;
    View horizontalLine;
    DINTextView dateLabel;
    DINTextView valueLabel;
    ImageView fullscreenButton;

    int fillColor;
    int borderColor;

    public PointListener pointListener;
    public FullscreenListener fullscreenListener;
    public TypedArray styledAttrs;

    ChartAdapter adapter;
    /**
     * Text color of the value and date labels, read from resources while the field initializers
     * run.
     */
    int lineColor = getContext().getResources().getColor(R.color.chart_line_color);
    /**
     * Set by longPressRunnable once the press has lasted 280 ms; ACTION_MOVE events are ignored
     * until it is true, and it also stops ACTION_UP from counting as a tap.
     */
    boolean longPressed = false;

    /**
     * Posted on ACTION_DOWN and removed on up, cancel, outside or a new down, so it only runs when
     * the finger stays down long enough; it shows the crosshair at the recorded down point.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            updateCrosshair(touchPoint[0], touchPoint[1]);
        }
    };

    /**
     * When true, a "%" suffix is appended to the axis tick labels, the crosshair value and the
     * reported point value.
     */
    private boolean percent = false;
    /**
     * Scale and multiple only reach the adapter on the next refresh; multiple also scales the
     * value passed to onPointChanged.
     */
    private double scale = 1;
    private int multiple = 1;

    public void setScale(double scale){
        this.scale = scale;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    /**
     * Reads the theme colors, then recycles the array, so styledAttrs must not be read after this
     * method returns.
     */
    private void initAttributes() {
        styledAttrs = getContext().getTheme().obtainStyledAttributes(
                new int[]{
                        R.attr.attr_chart_border_color, R.attr.attr_chart_split_color,
                        R.attr.attr_chart_text_color, R.attr.attr_chart_period_container_bg_color,
                        R.attr.attr_chart_red_color, R.attr.attr_chart_green_color, R.attr.attr_bg_color,
                        R.attr.attr_text_level2_color,
                        R.attr.attr_text_level1_color,
                        R.attr.attr_stock_chart_fill_color
                });

        // Indices follow the attribute array above: 9 is the chart fill color and 0 the border
        // color, which is reused for the grid and the crosshair lines.
        fillColor = getResources().getColor(styledAttrs.getResourceId(9, 0));
        borderColor = getResources().getColor(styledAttrs.getResourceId(0, 0));
        bottomMargin = (int) DisplayUtil.dpToPx(getContext(), 20);

        // A FrameLayout skips onDraw by default; clearing this flag is what makes the bitmap
        // appear, and clickable makes the view receive the full touch sequence.
        setWillNotDraw(false);
        setClickable(true);

        styledAttrs.recycle();
    }

    public ChartView(Context context) {
        super(context);
        initAttributes();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes();
    }

    /**
     * Adds the fullscreen icon only once, because the null check guards against repeated calls;
     * the icon is 25dp square, anchored 15dp from the right and 30dp from the bottom.
     */
    public void addFullscreenButton() {
        if (fullscreenButton == null) {
            fullscreenButton = new ImageView(getContext());
            if (AppSettings.getInstance().isNightMode()) {
                fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.blk_icon_fullscreen_black));
            } else {
                fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fullscreen));
            }
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreenClick();
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) DisplayUtil.dpToPx(getContext(), 25), (int) DisplayUtil.dpToPx(getContext(), 25));
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = (int) DisplayUtil.dpToPx(getContext(), 15);
            params.bottomMargin = (int) DisplayUtil.dpToPx(getContext(), 30);
            addView(fullscreenButton, params);
        }
    }

    public void setAdapter(ChartAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Requires an adapter; each step below quietly does nothing while the view has no size, and
     * onDraw calls refresh again when no bitmap exists yet, so the first frame after layout
     * completes the setup.
     */
    public void refresh() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (adapter != null) {
            adapter.setScale(scale);
            adapter.setMultiplier(multiple);
            renderBitmap();
            initCrosshair();
            initLabels();
            postInvalidate();
        }
    }


    /**
     * Order matters: the fill goes first so the grid, reference lines, labels and series lines are
     * painted over it. Only the first series gets a fill.
     */
    void renderBitmap() {

        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        if (adapter == null || adapter.getSeries() == null || adapter.getSeries().size() <= 0) {
            return;
        }

        // A new full-size bitmap is allocated on every call, so a size change is picked up by the
        // next refresh.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawArea(canvas, adapter.getSeries().get(0));

        drawGrid(canvas);
        drawHorizontalLines(canvas);

        drawAxisLabels(canvas);
        drawSeries(canvas);

        postInvalidate();
    }

    /**
     * Uses integer pixel steps, so with a plot 203px tall and 5 ticks stepY is 50 and the last
     * line sits at 200, a few pixels above the plot bottom.
     */
    void drawGrid(Canvas canvas) {
        int chartHeight = getHeight() - bottomMargin;
        int chartWidth = getWidth();
        int stepX = getWidth() / (adapter.getCategoryCount() - 1);
        int stepY = chartHeight / (adapter.getTickCount() - 1);

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(borderColor);
        linePaint.setStrokeWidth(1);

        if (adapter.isShowVerticalGrid()) {
            // draw left border line
            canvas.drawLine(0, 0, 0, chartHeight, linePaint);

            // draw right border line
            canvas.drawLine(chartWidth, 0, chartWidth, chartHeight, linePaint);
        }

        // One horizontal line per tick, at the same y positions as the tick labels drawn in
        // drawAxisLabels.
        if (adapter.isShowHorizontalGrid()) {
            // draw y lines
            for (int i = 0; i < adapter.getTickCount(); i++) {
                float y = i * stepY;
                canvas.drawLine(0, y, chartWidth, y, linePaint);
            }
        }
    }

    /**
     * Draws each reference line as an 8px dash, 8px gap stroke at the height of its value.
     * Color.parseColor throws IllegalArgumentException for a color string it cannot parse, which
     * stops the rest of renderBitmap.
     */
    void drawHorizontalLines(Canvas canvas) {
        List<Growth.HorizontalLinesBean> horizontalLines = adapter.getHorizontalLines();
        int chartHeight = getHeight() - bottomMargin;
        if (horizontalLines != null) {
            for (int i = 0; i < horizontalLines.size(); i++) {
                Growth.HorizontalLinesBean line = horizontalLines.get(i);
                Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                linePaint.setColor(Color.parseColor(line.lineColor));
                linePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                linePaint.setStyle(Paint.Style.STROKE);
                // Same mapping as the series: with min 0, max 10 and chartHeight 200, a value of
                // 7.5 lands at y = 200 - 200 * 0.75 = 50.
                float y = (float) chartHeight - (float) ((double) chartHeight * (line.lineValue - adapter.getMin())
                        / (adapter.getMax() - adapter.getMin()));
                canvas.drawLine(0, y, getWidth(), y, linePaint);
            }


        }
    }

    /**
     * Draws the value ticks down the left edge and the category labels in the bottom strip, spaced
     * with the same integer steps as drawGrid.
     */
    void drawAxisLabels(Canvas canvas) {
        int chartHeight = getHeight() - bottomMargin;

        int stepX = getWidth() / (adapter.getCategoryCount() - 1);
        int stepY = chartHeight / (adapter.getTickCount() - 1);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.chart_text_color));
        textPaint.setAntiAlias(true);

        Typeface typeface = FontHelper.getMediumTypeface(getContext());
        textPaint.setTypeface(typeface);

        float textSize = DisplayUtil.dpToPx(getContext(), 11);
        textPaint.setTextSize(textSize);

        textPaint.setTextAlign(Paint.Align.LEFT);

        // Baselines are nudged so the text stays inside the plot: the top label drops by a full
        // text height, the bottom one rises by half, and middle ones are centred on their grid
        // line.
        for (int i = 0; i < adapter.getTickCount(); i++) {
            String label;
            float x = adapter.getLabelPadding();
            float y;
            if (i == 0) {
                y = stepY * i + textSize;
            } else if (i == adapter.getTickCount() - 1) {
                y = stepY * i - textSize / 2;
            } else {
                y = stepY * i + textSize / 2;
            }
            // Ticks run from max down to min in equal steps: max 10, min 0 and 5 ticks give 10,
            // 7.5, 5, 2.5 and 0. An empty formatted label is skipped entirely.
            label = adapter.formatValue(adapter.getMax() - i * ((adapter.getMax() - adapter.getMin()) / (double) (adapter.getTickCount() - 1)));
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            if (percent) {
                label += "%";
            }
            canvas.drawText(label, x, y, textPaint);
        }

        // The first category label is left-aligned and the last right-aligned so neither runs off
        // the edge; the others are centred on their column. Each label gets its own color from the
        // adapter.
        for (int j = 0; j < adapter.getCategoryCount(); j++) {
            String label;
            float x;
            // Baseline is one text height plus 4dp below the plot bottom, inside the bottomMargin
            // strip.
            float y = chartHeight + textSize + (int) DisplayUtil.dpToPx(getContext(), 4);
            if (j == 0) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                x = stepX * j + adapter.getLabelPadding();
            } else if (j == adapter.getCategoryCount() - 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                x = stepX * j - adapter.getLabelPadding();
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = stepX * j;
            }
            label = adapter.formatLabel(adapter.getLabels().get(j));
            textPaint.setColor(adapter.colorForLabel(adapter.getLabels().get(j)));
            if (!TextUtils.isEmpty(label)) {
                canvas.drawText(label, x, y, textPaint);
            }
        }
    }

    void drawSeries(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < adapter.getSeries().size(); i++) {
            drawSeriesLine(canvas, i, paint);
        }
    }

    /**
     * Fills the area under the series as one quadrilateral per point, from the previous point to
     * the current one and down to the plot bottom. On the first pass both x values are 0, so that
     * shape has no width.
     */
    void drawArea(Canvas canvas, ChartSeries series) {
        int chartHeight = getHeight() - bottomMargin;
        float chartWidth = getWidth();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (series.values.size() == 0) {
            Log.d(tag, "has no points");
            return;
        }

        // A float step spreads the points across the full width, so the last point sits exactly on
        // the right edge; a single value divides by zero here.
        float stepX = chartWidth / (series.values.size() - 1);

        float x = 0;
        float y = 0;
        double interval = adapter.getMax() - adapter.getMin();
        for (int i = 0; i < series.values.size(); i++) {
            float x0 = x;
            float y0 = y;

            x = i * stepX;
            // Same value-to-pixel mapping as drawSeriesLine and drawHorizontalLines, so the fill
            // edge matches the drawn line.
            y = (float) (chartHeight - (series.values.get(i) - adapter.getMin()) / interval * chartHeight);

            Path path = new Path();
            path.moveTo(x0, y0);
            path.lineTo(x, y);
            path.lineTo(x, chartHeight);
            path.lineTo(x0, chartHeight);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Every series is stroked 2px wide in the same resource color; the shared Paint from
     * drawSeries is reconfigured on every call.
     */
    void drawSeriesLine(Canvas canvas, int seriesIdx, Paint paint) {
        int chartHeight = getHeight() - bottomMargin;
        float chartWidth = getWidth();

        ChartSeries series = adapter.getSeries().get(seriesIdx);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        paint.setColor(getResources().getColor(R.color.chart_ma2_color));

        if (series.values.size() == 0) {
            Log.d(tag, "has no points");
            return;
        }

        float stepX = chartWidth / (series.values.size() - 1);

        double interval = adapter.getMax() - adapter.getMin();
        Path path = new Path();
        // The path begins at the bottom-left corner of the whole view, including the bottom strip,
        // then runs through each point and finishes at the right edge on the plot bottom.
        path.moveTo(0, getHeight());
        for (int i = 0; i < series.values.size(); i++) {
            float y = (float) (chartHeight - (series.values.get(i) - adapter.getMin()) / interval * chartHeight);
            float x = i * stepX;
            path.lineTo(x, y);
            if (i == series.values.size() - 1) {
                path.lineTo(getWidth(), getHeight() - bottomMargin);
            }
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Creates the two crosshair lines once, both hidden. Gravity TOP|LEFT lets updateCrosshair
     * place them purely through topMargin and leftMargin.
     */
    private void initCrosshair() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        if (horizontalLine == null) {
            horizontalLine = new View(getContext());
            horizontalLine.setBackgroundColor(borderColor);
            horizontalLine.setVisibility(INVISIBLE);

            verticalLine = new View(getContext());
            verticalLine.setBackgroundColor(borderColor);
            verticalLine.setVisibility(INVISIBLE);

            int y = getHeight() - bottomMargin;

            FrameLayout.LayoutParams horizontalLayoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2);
            horizontalLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            // The vertical line is 2px wide and exactly as tall as the plot, so it never enters
            // the label strip; its height is fixed when it is created.
            FrameLayout.LayoutParams verticalLayoutParams =
                    new FrameLayout.LayoutParams(2, y);
            verticalLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            addView(horizontalLine, horizontalLayoutParams);
            addView(verticalLine, verticalLayoutParams);
        }

    }

    /**
     * Creates the value and date bubbles once, both hidden and 20dp tall; night mode gets a flat
     * theme color, otherwise a shadow drawable.
     */
    private void initLabels() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }

        int chartHeight = getHeight() - bottomMargin;
        TypedArray attribute = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_bg_mask_current_press, R.attr.attr_bg_button, R.attr.attr_text_level2_color});
        int bg_shadow = getContext().getResources().getColor(R.color.bg_mask_current_press_shadow);
        int bg_current_press = attribute.getColor(0, 0xffffffff);
        attribute.recycle();


        if (valueLabel == null) {
            valueLabel = new DINTextView(getContext());
            valueLabel.setTypeface(1);
            valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(getContext(), 11));
            valueLabel.setTextColor(lineColor);
            valueLabel.setVisibility(INVISIBLE);
            valueLabel.setGravity(Gravity.CENTER);
            valueLabel.setPadding(6, 0, 6, 0);

            if (AppSettings.getInstance().isNightMode()) {
                valueLabel.setBackgroundColor(bg_current_press);
            } else {
                valueLabel.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.fund_point_shadow));
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(getContext(), 10) * 2
            );
            // Right gravity puts the value label at the right edge until updateCrosshair flips it
            // to the side away from the finger.
            layoutParams.gravity = Gravity.RIGHT;

            addView(valueLabel, layoutParams);


            dateLabel = new DINTextView(getContext());
            dateLabel.setTypeface(1);
            dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(getContext(), 11));
            dateLabel.setTextColor(lineColor);
            dateLabel.setVisibility(INVISIBLE);
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setPadding(6, 0, 6, 0);

            if (AppSettings.getInstance().isNightMode()) {
                dateLabel.setBackgroundColor(bg_current_press);
            } else {
                dateLabel.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.fund_point_shadow));
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(getContext(), 10) * 2
            );
            // The date label sits in the bottom strip, just under the plot; only its leftMargin
            // moves afterwards.
            params.topMargin = chartHeight;

            addView(dateLabel, params);
        }
    }

    /**
     * Expects initCrosshair and initLabels to have created the overlay views; any exception,
     * including a null view, is caught and printed, so a failed update leaves the overlay as it
     * was.
     */
    void updateCrosshair(float x, float y) {
        try {
            float chartHeight = getHeight() - bottomMargin;
            float chartWidth = getWidth();
            // Clamps only from below, so a touch in the label strip tracks the plot bottom; there
            // is no clamp above the top edge.
            if (y > chartHeight) {
                y = chartHeight;
            }

            FrameLayout.LayoutParams horizontalParams = (FrameLayout.LayoutParams) horizontalLine.getLayoutParams();
            horizontalParams.topMargin = (int) y;
            horizontalLine.setLayoutParams(horizontalParams);
            horizontalLine.setVisibility(VISIBLE);

            FrameLayout.LayoutParams verticalParams = (FrameLayout.LayoutParams) verticalLine.getLayoutParams();
            verticalParams.leftMargin = (int) x;
            verticalLine.setLayoutParams(verticalParams);
            verticalLine.setVisibility(VISIBLE);

            FrameLayout.LayoutParams valueLabelParams = (FrameLayout.LayoutParams) valueLabel.getLayoutParams();
            // Moving up by 10dp centres the 20dp-tall value label on the horizontal line.
            valueLabelParams.topMargin = (int) y - (int) DisplayUtil.dpToPx(getContext(), 10);

            // keep the value label on the side away from the touch point
            if (x > getWidth() / 2) {
                valueLabelParams.gravity = Gravity.LEFT;
            } else {
                valueLabelParams.gravity = Gravity.RIGHT;
            }

            valueLabel.setLayoutParams(valueLabelParams);
            valueLabel.setVisibility(VISIBLE);

            double max = adapter.getMax();
            double min = adapter.getMin();
            // Inverts the drawing mapping: with chartHeight 200, y 50, min 0 and max 10, the value
            // is 150 / 200 * 10 + 0 = 7.5.
            double tempValue = ((chartHeight - y) / chartHeight) * (max - min);
            try {
                double value = tempValue + adapter.getMin();
                String valueStr = adapter.formatValue(value);
                if (Double.isNaN(value)) {
                    valueLabel.setText("--");
                } else {
                    valueLabel.setText(percent ? valueStr + "%" : valueStr);
                }

                if (adapter.getSeries() == null || adapter.getSeries().size() == 0) {
                    return;
                }

                // Rounds half-up to the nearest point: width 300, x 160 and 11 labels give 160 /
                // 300 * 10 = 5.33, so index 5. Rounding can reach labels.size() - 1 but not
                // beyond, and the check further down also caps it.
                int pointIndex = new BigDecimal(x / chartWidth * (adapter.getSeries().get(0).labels.size() - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                if (pointIndex < 0) {
                    pointIndex = 0;
                }
                // -1 signals that no second series exists, and the listener then receives an empty
                // name and NaN.
                int secondaryPointIndex = -1;
                if (adapter.getSeries().size() > 1) {
                    // The second series uses floor instead of rounding and is clamped to its values.
                    secondaryPointIndex = new BigDecimal(Math.floor(x / chartWidth * (adapter.getSeries().get(1).labels.size() - 1))).intValue();
                    secondaryPointIndex = Math.min(Math.max(secondaryPointIndex, 0), adapter.getSeries().get(1).values.size() - 1);
                }

                if (pointIndex >= adapter.getSeries().get(0).labels.size()) {
                    pointIndex = adapter.getSeries().get(0).labels.size() - 1;
                }

                String date = adapter.getSeries().get(0).labels.get(pointIndex);

                FrameLayout.LayoutParams dateLabelParams = (FrameLayout.LayoutParams) dateLabel.getLayoutParams();
                // Before the first text is set the label has no width, so the new date's text
                // width is used instead to centre it under the finger.
                if (TextUtils.isEmpty(dateLabel.getText()) && !TextUtils.isEmpty(date)) {
                    Paint paint = dateLabel.getPaint();
                    float dateWidth = paint.measureText(date);

                    dateLabelParams.leftMargin = (int) x - dateLabel.getWidth() / 2 - (int) dateWidth / 2;
                } else {
                    dateLabelParams.leftMargin = (int) x - dateLabel.getWidth() / 2;
                }

                // Keeps the date label inside the chart horizontally, first at the left edge and
                // then at the right.
                if (dateLabelParams.leftMargin < 0) {
                    dateLabelParams.leftMargin = 0;
                }

                if (dateLabelParams.leftMargin > chartWidth - dateLabel.getWidth()) {
                    dateLabelParams.leftMargin = (int) chartWidth - dateLabel.getWidth();
                }

                dateLabel.setLayoutParams(dateLabelParams);

                // Shown only once it has been laid out with a width, so the first update after
                // creation sets the text but leaves it hidden.
                if (dateLabel.getWidth() > 0) {
                    dateLabel.setVisibility(VISIBLE);
                }
                dateLabel.setText(date);

                ChartSeries firstSeries = adapter.getSeries().get(0);
                String pointValue = "";
                // Looks the value up by label text rather than by index; with repeated labels the
                // last match wins. The value is multiplied by multiple and formatted to 2
                // decimals.
                for (int i = 0; i < firstSeries.labels.size(); i++) {
                    if (firstSeries.labels.get(i).equals(date)) {
                        double tempV = firstSeries.values.get(i) * multiple;
                        pointValue = NumberFormatter.format(tempV, 2) + (percent ? "%" : "");
                    }
                }

                if (pointListener != null) {
                    pointListener.onPointChanged(date, pointValue);
                    // Reports the point's label, the secondary label and value (times 100, or
                    // empty and NaN when missing), and the second series' name and value at its
                    // own index (times 100); true marks that a point is selected.
                    pointListener.onPointDetailChanged(
                            adapter.getSeries().get(0).labels.get(pointIndex),
                            (
                                    adapter.getSeries().get(0).secondaryLabels == null
                                            || adapter.getSeries().get(0).secondaryLabels.size() <= pointIndex
                            )
                                    ? "" : adapter.getSeries().get(0).secondaryLabels.get(pointIndex),
                            adapter.getSeries().get(0).secondaryValues.size() <= pointIndex ? Double.NaN : adapter.getSeries().get(0).secondaryValues.get(pointIndex) * 100,
                            secondaryPointIndex == -1 ? "" : adapter.getSeries().get(1).name,
                            secondaryPointIndex == -1 ? Double.NaN : adapter.getSeries().get(1).values.get(secondaryPointIndex) * 100,
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides whatever overlay views exist and tells the listener that no point is selected, passing
     * empty strings, 0.0, NaN and false.
     */
    void hideCrosshair() {
        if (horizontalLine != null) {
            horizontalLine.setVisibility(INVISIBLE);
            verticalLine.setVisibility(INVISIBLE);
        }
        if (dateLabel != null) {
            dateLabel.setVisibility(INVISIBLE);
            valueLabel.setVisibility(INVISIBLE);
        }

        if (pointListener != null) {
            pointListener.onPointDetailChanged("", "", 0.0, "", Double.NaN, false);
        }
    }

    private boolean hasMoved = false;
    /**
     * Position of the last single-finger ACTION_DOWN, read by the long-press runnable and
     * getMoveDistance.
     */
    private float[] touchPoint = new float[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug(tag, "action : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // x and y are both view-local. The same pair feeds getMoveDistance and the
                // long-press crosshair, so they stay consistent. A multi-pointer down resets the
                // pair to 0, 0.
                if (event.getPointerCount() == 1) {
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                } else {
                    touchPoint[0] = 0;
                    touchPoint[1] = 0;
                }
                hasMoved = false;
                removeCallbacks(longPressRunnable);
                // Any earlier pending long press is cancelled first, so only the latest down can
                // turn into a long press.
                postDelayed(longPressRunnable, 280);
                longPressed = false;
                return super.onTouchEvent(event);
            // A release with no movement and no long press counts as a tap and goes to the
            // fullscreen listener; there is no break, so execution falls through to the cleanup
            // below.
            case MotionEvent.ACTION_UP:
                if (!hasMoved) {
                    if (fullscreenListener != null && !longPressed) {
                        fullscreenListener.onFullscreenClick();
                    }
                }
            // Shared end-of-gesture cleanup: cancels the pending long press, tells a hosting
            // EvaRankItemDetailActivity that the press ended, and hides the crosshair.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                removeCallbacks(longPressRunnable);
                if (getContext() instanceof EvaRankItemDetailActivity) {
                    ((EvaRankItemDetailActivity) getContext()).onPressEnd();
                }
                hideCrosshair();
                hasMoved = false;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Before the long press fires, moves are declined by returning false, which lets
                // the parent handle the gesture.
                if (!longPressed) {
                    return false;
                }
                if (getContext() instanceof EvaRankItemDetailActivity) {
                    ((EvaRankItemDetailActivity) getContext()).onDragStart(event.getX(), event.getY());
                }
                if (getMoveDistance(event) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (!hasMoved && !longPressed) {
                        // move distance < touch slop
                        return false;
                    }
                }
                // Returning true after a long press keeps the rest of the gesture here, and the
                // crosshair follows the finger.
                hasMoved = true;
                updateCrosshair(event.getX(), event.getY());
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance from the down point, truncated to whole pixels, compared against the
     * system touch slop.
     */
    private int getMoveDistance(MotionEvent event) {
        return (int) Math.sqrt(Math.pow(touchPoint[0] - event.getX(), 2) + Math.pow(touchPoint[1] - event.getY(), 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rebuilds lazily: the first draw after layout has a real size, so refresh can render
        // here, although its own postInvalidate costs one more draw.
        if (bitmap == null || bitmap.isRecycled()) {
            refresh();
        }

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The first callback gets the date and the formatted first-series value; the detail callback
     * carries the extra fields and a flag that is false when the crosshair is hidden.
     */
    public interface PointListener {
        void onPointChanged(String date, String value);

        void onPointDetailChanged(String date, String secondaryDate, double secondaryValue, String legend, double value, boolean hasValue);
    }

    public interface FullscreenListener {
        void onFullscreenClick();
    }


}
