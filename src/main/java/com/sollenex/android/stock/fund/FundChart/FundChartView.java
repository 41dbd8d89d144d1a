/*
 * Draws adapter data once into an offscreen bitmap, which onDraw then copies to the screen. The
 * fill under the first series goes down first, then the grid, the axis labels and every series
 * line. A touch held for 280 ms shows a crosshair built from child views (two thin lines, a price
 * label and a date label) that follows the finger. The crosshair maps y back to a value and x to a
 * point index, and reports the selection through OnPointSelectListener. Lifting the finger hides
 * the crosshair, while a plain tap fires the fullscreen listener. After setAdapter, updateChart
 * must run once the view has a size; onDraw also calls it while no bitmap exists.
 */
package com.sollenex.android.stock.fund.FundChart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.math.BigDecimal;
import java.util.List;

public class FundChartView extends FrameLayout {
    public interface OnFullscreenClickListener {
        void onFullscreenClick();
    }

    /**
     * label and subLabel come from the first series at the selected index, value is its secondary
     * value times 100, and valueName and detailvalue are the second series' name and value times
     * 100. Hiding sends empty strings and NaN with showPointSelected false.
     */
    public interface OnPointSelectListener {
        void onPointSelected(String label,
                             String subLabel,
                             double value,
                             String valueName,
                             double detailvalue,
                             boolean showPointSelected);
    }


    final String tag = "FundChartView";
    /**
     * X and y of the last single-pointer touch-down. The long-press runnable and touchDistance
     * both read it, and it is set to zero when the down event has more than one pointer.
     */
    private float[] touchDownPoint = new float[2];

    /**
     * Read from theme index 9 in initAttributes and used only for the area under the first series.
     */
    int fillColor; //填充色
    int borderColor;
    /**
     * Height kept free below the plot for category labels. initAttributes replaces the initial 60
     * with 20dp, and every drawing and crosshair method uses getHeight() minus this value as the
     * plot height.
     */
    public int bottomInset = 60;

    View verticalLine;
    View horizontalLine;
    DINTextView priceLabel;

    DINTextView dateLabel;

    ChartAdapter2 adapter;
    public TypedArray themeAttrs;
    public OnPointSelectListener pointSelectListener;
    public OnFullscreenClickListener fullscreenListener;
    /**
     * Cached rendering of the whole chart, replaced by each renderBitmap call.
     */
    Bitmap bitmap;
    /**
     * Created lazily in updateChart and used only to draw the bitmap in onDraw.
     */
    Paint paint;
    int textColor = getContext().getResources().getColor(R.color.chart_line_color);
    ImageView fullscreenButton;


    public FundChartView(Context context) {
        super(context);
        // The order of this attribute array matters: initAttributes reads index 0 as the border
        // color and index 9 as the fill color. All three constructors build the same array.
        themeAttrs = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_container_bg_color,
                R.attr.attr_chart_red_color,
                R.attr.attr_chart_green_color,
                R.attr.attr_bg_color,
                R.attr.attr_text_level2_color,
                R.attr.attr_text_level1_color,
                R.attr.attr_stock_chart_fill_color,
        });
        initAttributes();
    }

    public FundChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        themeAttrs = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_container_bg_color,
                R.attr.attr_chart_red_color,
                R.attr.attr_chart_green_color,
                R.attr.attr_bg_color,
                R.attr.attr_text_level2_color,
                R.attr.attr_text_level1_color,
                R.attr.attr_stock_chart_fill_color,
        });
        initAttributes();
    }

    public FundChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeAttrs = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_container_bg_color,
                R.attr.attr_chart_red_color,
                R.attr.attr_chart_green_color,
                R.attr.attr_bg_color,
                R.attr.attr_text_level2_color,
                R.attr.attr_text_level1_color,
                R.attr.attr_stock_chart_fill_color,
        });
        initAttributes();
    }


    /**
     * Recycles themeAttrs at the end, so the public field must not be read after construction.
     */
    private void initAttributes() {
        fillColor = getResources().getColor(themeAttrs.getResourceId(9, 0));
        borderColor = getResources().getColor(themeAttrs.getResourceId(0, 0));

        bottomInset = (int) DensityUtil2.dip2px(getContext(), 20);
        // FrameLayout skips onDraw by default, so drawing has to be enabled. Being clickable makes
        // super.onTouchEvent return true, which keeps the gesture's later events coming to this
        // view.
        setWillNotDraw(false);
        setClickable(true);
        themeAttrs.recycle();
    }

    /**
     * Adds the button only once. It is a 25dp square pinned bottom-right, and its icon depends on
     * whether night mode is on at the time of the call.
     */
    public void addFullscreenButton() {
        if (fullscreenButton == null) {
            fullscreenButton = new ImageView(getContext());

            if (ThemeManager.getInstance().isNightMode())
                fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.blk_icon_fullscreen_black));
            else
                fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fullscreen));
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fullscreenListener != null)
                        fullscreenListener.onFullscreenClick();
                }
            });
            LayoutParams layoutParams = new LayoutParams((int) DensityUtil2.dip2px(getContext(), 25), (int) DensityUtil2.dip2px(getContext(), 25));
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.rightMargin = (int) DensityUtil2.dip2px(getContext(), 4);
            layoutParams.bottomMargin = (int) DensityUtil2.dip2px(getContext(), 30);
            addView(fullscreenButton, layoutParams);
        }
    }


    public void setAdapter(ChartAdapter2 adapter) {
        this.adapter = adapter;

    }

    /**
     * The three steps run in order: bitmap, crosshair lines, floating labels. Each one returns
     * without effect while the view has no size, so a call before layout only creates the paint,
     * and onDraw tries again later.
     */
    public void updateChart() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (adapter != null) {
            renderBitmap();
            ensureCrosshairLines();
            ensureLabels();
            postInvalidate();
        }
    }

    void renderBitmap() {
        // Returns without a bitmap when the view has no size or there is no data; onDraw then
        // draws nothing.
        if (getHeight() <= 0 || getWidth() <= 0 || adapter == null || adapter.getSeries() == null || adapter.getSeries().size() <= 0)
            return;
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill is painted first so that the grid, labels and lines all land on top of it.
        drawAreaFill(canvas, adapter.getSeries().get(0));
        drawGrid(canvas);
        drawAxisLabels(canvas);
        drawSeries(canvas);
        postInvalidate();
    }

    void drawGrid(Canvas canvas) {
        int height = getHeight() - bottomInset;
        int width = getWidth();


        int numLevels = adapter.getTickCount();
        int numPeriods = adapter.getCategoryCount();
        int perPeriodWidth = width / (numPeriods - 1);
        // Integer division. For example, a plot height of 400 with 5 ticks gives 100, so the
        // horizontal lines sit at 0, 100, 200, 300 and 400.
        int perLevelHeight = height / (numLevels - 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        paint.setStrokeWidth(1);

        // vertical grid lines
        if (adapter.isShowVerticalGrid()) {
            // Only the left and right borders are drawn; there are no lines per category.
            canvas.drawLine(0, 0, 0, height, paint);
            canvas.drawLine(width, 0, width, height, paint);
        }
        // horizontal grid lines
        if (adapter.isShowHorizontalGrid()) {
            for (int i = 0; i < adapter.getTickCount(); i++) {
                // Because perLevelHeight is truncated, the last line can sit slightly above the
                // plot bottom. For example, a height of 401 with 4 ticks gives 133, so the last
                // line lands at 399.
                float y1 = (float) (i * perLevelHeight);
                canvas.drawLine(0, y1, width, y1, paint);
            }
        }
    }

    /**
     * Draws value labels down the left edge from max at the top to min at the bottom, then
     * category labels in the strip below the plot.
     */
    void drawAxisLabels(Canvas canvas) {
        int height = getHeight() - bottomInset;
        int numLevels = adapter.getTickCount();
        int numPeriods = adapter.getCategoryCount();
        int perPeriodWidth = getWidth() / (numPeriods - 1);
        int perLevelHeight = height / (numLevels - 1);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.chart_text_color));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontHelper.getMediumTypeface(getContext()));

        float textSize = DensityUtil2.dip2px(getContext(), 11.0f);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        double valueRange = adapter.getMax() - adapter.getMin();
        // Example: max 1.5, min 1.0 and 6 ticks give 0.1, so tick i is labeled max minus i times
        // 0.1, running from 1.5 at the top line to 1.0 at the bottom line.
        double perTickValue = valueRange / ((double) (adapter.getTickCount() - 1));
        for (int i = 0; i < adapter.getTickCount(); i++) {
            float x = 0;
            float y;
            // Baselines are shifted so the text stays inside the plot. The top label drops a full
            // text height below its line, the bottom one rises half a height, and the middle ones
            // sit half a height below their line.
            if (i == 0)// first point
                y = perLevelHeight * i + textSize;
            else if (i == adapter.getTickCount() - 1) {
                y = perLevelHeight * i - textSize / 2;
            } else y = perLevelHeight * i + textSize / 2;
            x += adapter.getLabelPadding();
            String label = adapter.formatValue(adapter.getMax() - i * perTickValue);
            textPaint.setColor(adapter.colorForValue(adapter.getMax() - i * perTickValue));
            if (!TextUtils.isEmpty(label)) {
                canvas.drawText(label, x, y, textPaint);
            }
        }


        for (int i = 0; i < adapter.getCategoryCount(); i++) {
            float x = 0;
            float y = 0;

            // The baseline sits one text height plus 4dp below the plot, inside the bottom inset.
            y = height + textSize + (int) (DensityUtil2.dip2px(getContext(), 4));
            // The first label is left-aligned and padded inward, the last is right-aligned and
            // padded inward, and the rest are centered. For example, width 1000 with 3 labels
            // gives x at the padding, at 500, and at 1000 minus the padding.
            if (i == 0) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                x = perPeriodWidth * i;
                x += adapter.getLabelPadding();
            } else if (i == adapter.getCategoryCount() - 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                x = perPeriodWidth * i;
                x -= adapter.getLabelPadding();
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = perPeriodWidth * i;
            }
            // Category text comes from adapter.getLabels(), not from the series' own label lists.
            String label = adapter.formatLabel(adapter.getLabels().get(i));
            textPaint.setColor(adapter.colorForLabel(adapter.getLabels().get(i)));
            if (!TextUtils.isEmpty(label))
                canvas.drawText(label, x, y, textPaint);
        }
    }

    /**
     * All series share one round-capped paint, and each series sets its own color and stroke width
     * in drawSeriesLine.
     */
    void drawSeries(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (int i = 0; i < adapter.getSeries().size(); i++) {
            drawSeriesLine(canvas, i, paint);
        }
    }

    /**
     * Fills the area under the series with one four-sided path per pair of neighboring points,
     * closed down to the plot bottom.
     */
    void drawAreaFill(Canvas canvas, ChartSeries series) {
        int height = getHeight() - bottomInset;
        int width = getWidth();


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);


        List<Double> values = series.values;
        if (values.size() == 0) {
            Log.d(tag, "has no points");
            return;
        }
        // Float division spreads the points across the full width. For example, 5 values over
        // 1000px places them 250px apart.
        float perPointWidth = width / (float) (values.size() - 1);

        float lastX = 0;
        float lastY = 0;
        double valueRange = adapter.getMax() - adapter.getMin();
        for (int i = 0; i < values.size(); i++) {
            double value = values.get(i);

            float x = perPointWidth * i;
            // Maps min to the plot bottom and max to the top. For example, height 400, min 1, max
            // 2 and value 1.25 give 400 × 0.75 = 300.
            float y = (float) ((double) height * (1d - (value - adapter.getMin()) / valueRange));
            float x1 = lastX;
            float y1 = lastY;


            // draw fill area
            Path path = new Path();
            // At i = 0 both x values are 0, so the first path has no width and only later steps
            // fill any area.
            path.moveTo(x1, y1);
            path.lineTo(x, y);
            path.lineTo(x, height);
            path.lineTo(x1, height);
            path.close();
            canvas.drawPath(path, paint);
            lastX = x;
            lastY = y;
        }


    }

    /**
     * Draws straight segments between neighboring points, with the same x and y mapping as
     * drawAreaFill so the line follows the top edge of the fill.
     */
    void drawSeriesLine(Canvas canvas, int index, Paint paint) {
        int height = getHeight() - bottomInset;
        int width = getWidth();


        ChartSeries series = adapter.getSeries().get(index);
        paint.setStrokeWidth(series.strokeWidth);
        paint.setColor(series.color);


        List<Double> values = series.values;
        if (values.size() == 0) {
            Log.d(tag, "has no points");
            return;
        }

        float perPointWidth = width / (float) (values.size() - 1);

        float lastX = 0;
        float lastY = 0;
        double valueRange = adapter.getMax() - adapter.getMin();
        for (int i = 0; i < values.size(); i++) {
            double value = values.get(i);
            float x = perPointWidth * i;
            float y = (float) ((double) height * (1d - (value - adapter.getMin()) / valueRange));
            // The first point only sets where the first segment starts.
            if (i != 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;

        }
    }

    /**
     * Creates both lines once, 2px thick, hidden and pinned top-left. updateCrosshair later moves
     * them through their margins. The vertical line's height is fixed at the plot height measured
     * when it is created.
     */
    private void ensureCrosshairLines() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        // The check on horizontalLine covers both lines, because they are always created together.
        if (horizontalLine == null) {
            horizontalLine = new View(getContext());
            horizontalLine.setBackgroundColor(borderColor);
            horizontalLine.setVisibility(View.INVISIBLE);

            verticalLine = new View(getContext());
            verticalLine.setBackgroundColor(borderColor);
            verticalLine.setVisibility(View.INVISIBLE);

            int height = getHeight() - bottomInset;
            LayoutParams horizontalParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
            horizontalParams.gravity = Gravity.LEFT | Gravity.TOP;
            LayoutParams verticalParams = new LayoutParams(2, height);
            verticalParams.gravity = Gravity.LEFT | Gravity.TOP;

            addView(horizontalLine, horizontalParams);
            addView(verticalLine, verticalParams);

        }
    }

    /**
     * The background color is read from the theme on every call, but the labels are built and
     * added only once.
     */
    private void ensureLabels() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        int height = getHeight() - bottomInset;
        TypedArray themeAttrs = this.getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_bg_mask_current_press,
                R.attr.attr_bg_button,
                R.attr.attr_text_level2_color,
        });

        this.getContext().getResources().getColor(R.color.bg_mask_current_press_shadow);
        // The first requested attribute, with white as the default when the theme does not define
        // it.
        int bgMask = themeAttrs.getColor(0, Color.WHITE);

        themeAttrs.recycle();


        if (priceLabel == null) {
            priceLabel = new DINTextView(getContext());
            priceLabel.setTypeface(1);
            priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil2.dip2px(getContext(), 11));
            priceLabel.setTextColor(textColor);
            priceLabel.setVisibility(View.INVISIBLE);
            priceLabel.setGravity(Gravity.CENTER);
            priceLabel.setPadding(6, 0, 6, 0);
            // Night mode gets a solid background color; otherwise the label uses the shadow
            // drawable.
            if (ThemeManager.getInstance().isNightMode())
                priceLabel.setBackgroundColor(bgMask);
            else
                priceLabel.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.fund_point_shadow));
            // Both labels are 20dp tall. updateCrosshair offsets the price label up by 10dp, which
            // centers it on the horizontal line.
            LayoutParams priceLabelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 2 * (int) DensityUtil2.dip2px(getContext(), 10));
            priceLabelParams.gravity = Gravity.RIGHT;
            addView(priceLabel, priceLabelParams);

            dateLabel = new DINTextView(getContext());
            dateLabel.setTypeface(1);
            dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil2.dip2px(getContext(), 11));
            dateLabel.setTextColor(textColor);
            dateLabel.setVisibility(View.INVISIBLE);
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setPadding(6, 0, 6, 0);
            if (ThemeManager.getInstance().isNightMode())
                dateLabel.setBackgroundColor(bgMask);
            else
                dateLabel.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.fund_point_shadow));

            LayoutParams dateLabelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 2 * (int) DensityUtil2.dip2px(getContext(), 10));
            // Puts the date label at the top of the bottom inset, directly under the plot.
            dateLabelParams.topMargin = height;
            addView(dateLabel, dateLabelParams);
        }
    }

    /**
     * Moves the crosshair views to the touch point, sets the label texts, and reports the nearest
     * point. Any exception thrown along the way, including while the views have not been created
     * yet, is caught and ends the update with the views left as far as they got.
     */
    void updateCrosshair(float x, float y) {

        try {
            int height = getHeight() - bottomInset;
            int width = getWidth();
            // Clamps y so the horizontal line and the value readout never go below the plot.
            if (y > height)
                y = height;

            LayoutParams horizantalLineLayoutParams = (LayoutParams) horizontalLine.getLayoutParams();
            horizantalLineLayoutParams.topMargin = (int) y;
            horizontalLine.setLayoutParams(horizantalLineLayoutParams);
            horizontalLine.setVisibility(View.VISIBLE);

            LayoutParams verticalLineLayoutParams = (LayoutParams) verticalLine.getLayoutParams();
            verticalLineLayoutParams.leftMargin = (int) x;
            verticalLine.setLayoutParams(verticalLineLayoutParams);
            verticalLine.setVisibility(View.VISIBLE);

            LayoutParams priceLableLayoutParams = (LayoutParams) priceLabel.getLayoutParams();
            priceLableLayoutParams.topMargin = (int) y - (int) DensityUtil2.dip2px(getContext(), 10);
            // The price label moves to the side opposite the finger so that the finger does not
            // cover it.
            if (x > getWidth() / 2) {
                priceLableLayoutParams.gravity = Gravity.LEFT;
            } else {
                priceLableLayoutParams.gravity = Gravity.RIGHT;
            }
            priceLabel.setLayoutParams(priceLableLayoutParams);
            priceLabel.setVisibility(View.VISIBLE);

            double max = adapter.getMax();
            double min = adapter.getMin();
            double range = max - min;
            // Inverse of the drawing mapping. For example, height 400, min 1, max 2 and y 100 give
            // 1 × 300/400 = 0.75, plus min, which is 1.75.
            double positionedValue = range * ((height - y) / height);
            double finalValue = positionedValue + adapter.getMin();
            String priceText = adapter.formatValue(finalValue);

            if (Double.isNaN(finalValue)) {
                priceLabel.setText("--");
            } else {
                priceLabel.setText(priceText);
            }
            if (adapter.getSeries() == null || adapter.getSeries().size() == 0)
                return;

            // Nearest point index in the first series, rounded half-up. For example, width 1000, 5
            // labels and x 380 give 1.52, which rounds to 2.
            BigDecimal deci = new BigDecimal(x / width * (adapter.getSeries().get(0).labels.size() - 1));
            int x1 = deci.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();


            if (x1 < 0)
                x1 = 0;
            int x2 = -1;
            if (adapter.getSeries().size() > 1) {
                // The second series uses floor instead of rounding, so the same touch at 380 gives
                // 1 there. x2 stays -1 when only one series exists, which makes the listener
                // receive an empty name and NaN.
                deci = new BigDecimal(Math.floor(x / width * (adapter.getSeries().get(1).labels.size() - 1)));
                x2 = deci.intValue();
            }
            // Keeps x1 within the first series' label list when the touch lands at or past the
            // right edge.
            if (x1 >= adapter.getSeries().get(0).labels.size()) {
                x1 = adapter.getSeries().get(0).labels.size() - 1;
            }
            String dateString = adapter.getSeries().get(0).labels.get(x1);

            LayoutParams dateLabelLayoutParams = (LayoutParams) dateLabel.getLayoutParams();
            // Before the label has ever had text, its width does not yet match the new text, so
            // half of the measured text width is also subtracted to center it.
            if (TextUtils.isEmpty(dateLabel.getText()) && !TextUtils.isEmpty(dateString)) {
                TextPaint paint = dateLabel.getPaint();
                float dateStringWidth = paint.measureText(dateString);
                dateLabelLayoutParams.leftMargin = (int) x - dateLabel.getWidth() / 2 - (int) dateStringWidth / 2;
            } else {
                dateLabelLayoutParams.leftMargin = (int) x - dateLabel.getWidth() / 2;
            }
            // Keeps the whole label between 0 and the view width minus the label width.
            if (dateLabelLayoutParams.leftMargin < 0)
                dateLabelLayoutParams.leftMargin = 0;
            if (dateLabelLayoutParams.leftMargin > width - dateLabel.getWidth())
                dateLabelLayoutParams.leftMargin = width - dateLabel.getWidth();

            dateLabel.setLayoutParams(dateLabelLayoutParams);
            // The label is shown only after layout has given it a width, so on the first touch it
            // gets its text now and appears on a later move.
            if(dateLabel.getWidth() > 0)
                dateLabel.setVisibility(View.VISIBLE);

            // The text is set after positioning, so the width used for centering is the one from
            // the previous text.
            dateLabel.setText(dateString);

            if (pointSelectListener != null) {
                // The sub-label is empty when there are no secondary labels, and the first-series
                // value is NaN when secondaryValues is too short for x1.
                pointSelectListener.onPointSelected(adapter.getSeries().get(0).labels.get(x1),
                        adapter.getSeries().get(0).secondaryLabels == null || adapter.getSeries().get(0).secondaryLabels.size() == 0 ? "" : adapter.getSeries().get(0).secondaryLabels.get(x1),
                        adapter.getSeries().get(0).secondaryValues.size() > x1 ? adapter.getSeries().get(0).secondaryValues.get(x1) * 100 : Double.NaN,
                        x2 == -1 ? "" : adapter.getSeries().get(1).name,
                        x2 == -1 ? Double.NaN : adapter.getSeries().get(1).values.get(x2) * 100,
                        true);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Each view is checked for null because this can run before the views exist. The listener is
     * told the selection ended by showPointSelected being false.
     */
    void hideCrosshair() {
        if (horizontalLine != null) {
            horizontalLine.setVisibility(View.INVISIBLE);
        }
        if (verticalLine != null) {
            verticalLine.setVisibility(View.INVISIBLE);
        }
        if (dateLabel != null) {
            dateLabel.setVisibility(View.INVISIBLE);
        }
        if (priceLabel != null) {
            priceLabel.setVisibility(View.INVISIBLE);
        }
        if (pointSelectListener != null) {
            pointSelectListener.onPointSelected("", "", 0, "", Double.NaN, false);
        }
    }


    /**
     * Straight-line distance from the touch-down point, truncated to whole pixels.
     */
    private int touchDistance(MotionEvent event) {
        return (int) Math.sqrt(Math.pow(touchDownPoint[0] - event.getX(), 2) + Math.pow(touchDownPoint[1] - event.getY(), 2));
    }

    /**
     * Set once a MOVE event has updated the crosshair. ACTION_UP reads it to decide whether the
     * gesture was a tap.
     */
    private boolean hasMoved = false;
    boolean longPressActive = false;

    // after a long press the crosshair appears at the touch-down point
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set before drawing so that the MOVE events that follow are accepted and
            // move the crosshair.
            longPressActive = true;
            updateCrosshair(touchDownPoint[0], touchDownPoint[1]);
        }
    };

    /**
     * Only a long press lets MOVE events drive the crosshair; before that, moves are refused so a
     * parent can take the gesture, for example for scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug(tag, "action : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    touchDownPoint[0] = event.getX();
                    touchDownPoint[1] = event.getY();
                } else {
                    touchDownPoint[0] = 0;
                    touchDownPoint[1] = 0;
                }
                hasMoved = false;
                // Any earlier pending runnable is removed before a new one is posted, so only the
                // latest down event can start a long press.
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 280);
                longPressActive = false;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean canStartMoving = longPressActive;
                if (!canStartMoving) {
                    // Returning false before the long press fires lets the move go to other
                    // handlers instead of this chart.
                    return false;
                }
                if (touchDistance(event) < ViewConfiguration.get(getContext()).getScaledTouchSlop() && !hasMoved && !longPressActive) {
                    return false;
                }
                hasMoved = true;
                updateCrosshair(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                removeCallbacks(longPressRunnable);
                hideCrosshair();
                hasMoved = false;
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an UP event with no crosshair movement and no long press. It triggers
                // the same listener as the fullscreen button.
                if (!hasMoved && fullscreenListener != null && !longPressActive) {
                    fullscreenListener.onFullscreenClick();
                }
                // Removing the runnable stops a pending long press from showing the crosshair
                // after the finger has lifted.
                removeCallbacks(longPressRunnable);
                hideCrosshair();
                hasMoved = false;
                break;
        }
        // Since the view is clickable, super returns true for DOWN, which keeps the rest of the
        // gesture coming here.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Renders lazily the first time the view is drawn with a size, so callers that never call
        // updateChart still see the chart.
        if (bitmap == null || bitmap.isRecycled()) {
            updateChart();
        }
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
