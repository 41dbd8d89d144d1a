/*
 * Draws an overlay on top of either a time-sharing chart or a kline chart. Above each auxiliary
 * section it draws an indicator title button and its value text. While a press is active it also
 * draws a crosshair with a price label on the y axis and a date label at the bottom, plus
 * exit-rights rows for klines. The host attaches a chart through setStockChartView or
 * setKlineChartView and then calls setChartType, setStock and the press setters. onDraw reads the
 * attached chart's geometry (section tops, top chart height, item width, price at a y) to place
 * everything. The press setters notify the long-press listener, and the data methods inherited
 * from ChartView return null or zero because this view holds no series of its own.
 */
package com.sollenex.android.stockchart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;

public class MaskInfoView extends ChartView {
    /**
     * True while a press is active. It makes drawIndicatorLabels read values at pressEventX
     * instead of the latest values, and it lets onDraw draw the crosshair.
     */
    private boolean pressed = false;
    private float pressEventX;
    /**
     * Set through setPressEventY, but drawKlineMask overwrites it with the candle's close y after
     * a move event.
     */
    private float pressEventY;
    private StockChartView stockChartView;
    private KlineChartView klineChartView;
    private ChartStock stock;
    // 1: time-sharing chart, 2: kline chart
    protected int chartType;
    private int pressBgColor;
    private int buttonBgColor;
    private int textColor;
    // for the chart view, the label height is the same.
    private int labelHeight;
    private int splitColor;
    private int infoBgColor;
    private int shadowColor;
    private int maskTextColor;
    /**
     * Raw pixels, not dp; used as the text inset on both sides of the value and date labels.
     */
    private final int defaultPadding = 10;
    /**
     * Cleared and refilled on each indicator-label draw, one rect per auxiliary section, in
     * section order.
     */
    private ArrayList<RectF> indicatorLabelBorderRects = new ArrayList<>();

    // action_move
    private boolean actionMove = false;
    /**
     * Receives the press flag and chart type whenever the press state, the press x or the chart's
     * indicators change.
     */
    private OnLongPressValueUpdateListener longPressListener;
    /**
     * Height of one exit-rights row (22dp). It can call getContext() in a field initializer
     * because the super constructor has already run.
     */
    private float exitRightsRowHeight = DensityUtil2.dpToPx(getContext(), 22);

    public MaskInfoView(Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceType")
    public MaskInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] attrsArray = new int[]{
                R.attr.attr_bg_mask_current_press,
                R.attr.attr_bg_button,
                R.attr.attr_text_level2_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_info_bg_color,
        };

        // The getColor indexes below follow the order of attrsArray, so reordering that array
        // changes which color each field gets.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrsArray);
        pressBgColor = ta.getColor(0, Color.WHITE);
        buttonBgColor = ta.getColor(1, Color.WHITE);
        textColor = ta.getColor(2, Color.BLACK);
        splitColor = ta.getColor(3, Color.BLACK);
        infoBgColor = ta.getColor(4, Color.WHITE);
        ta.recycle();
        shadowColor = context.getResources().getColor(R.color.bg_mask_current_press_shadow);
        maskTextColor = context.getResources().getColor(R.color.chart_mask_current_text_color);
        labelHeight = dpToPx(16);
        // Software rendering is set because drawLabelRect puts setShadowLayer shadows on round
        // rects, and older hardware-accelerated canvases don't render those.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs before the stock check, so layout is refreshed even when nothing else is drawn.
        updateLayout();

        // Nothing is drawn until setStock is called, because the date and price formatting both
        // read the stock.
        if (stock == null) return;

        drawIndicatorLabels(canvas);

        // Indicator labels are drawn whether or not a press is active; the crosshair and value
        // labels are drawn only while pressed.
        if (!isOnPress()) return;

        // Chart types other than 1 or 2 draw no mask.
        if (chartType == 2 && klineChartView != null) {
            drawKlineMask(canvas);
        }

        if (chartType == 1 && stockChartView != null) {
            drawTimeSharingMask(canvas);
        }

    }

    /**
     * For each auxiliary section of the current chart, draws a rounded title button in the gap
     * above the section, then the indicator value to the button's right. Values come from the
     * pressed index or from the latest data.
     */
    private void drawIndicatorLabels(Canvas canvas) {
        // Skipped in simple mode, when no chart matches the chart type, or before the top chart
        // has a height.
        if (getCurrentChartView() != null && getCurrentChartView().getTopChartHeight() != 0 && !simpleMode) {
            ChartView chartView = getCurrentChartView();
            if (chartView == null) return;
            ArrayList<String> labels = chartView.getIndicatorLabelTitle();
            ArrayList<CharSequence> values;
            if (pressed) {
                values = chartView.getIndicatorValues(chartView.findIndexAt(pressEventX), pressed);
            } else {
                values = chartView.getLatestIndicator();
            }

            // This return comes before the clear, so with no titles the rect list keeps the
            // previous draw's entries.
            if (labels == null || labels.size() == 0) return;

            indicatorLabelBorderRects.clear();
            Paint containerPaint = new Paint();
            containerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            FontUtil.applyToPaint(containerPaint);
            containerPaint.setAntiAlias(true);
            // Assumes labels holds at least getMultiAuxNum() entries.
            for (int i = 0; i < chartView.getMultiAuxNum(); i++) {
                containerPaint.setTextSize(dpToPx(10));
                int[] font_size = DensityUtil2.measureTextSize(labels.get(i), containerPaint);
                float topGap = chartView.getTopBottomGap();
                // The button fills the gap above section i, inset 2dp at top and bottom. At 1dp =
                // 1px, a section top of 300 with a 20 gap gives top 280 and a rect from y 282 to
                // 298.
                float top = chartView.sectionTops.get(i) - topGap;
                float bottom = top + topGap - dpToPx(2);
                float left = chartView.getChartStartX();
                float padding = dpToPx(3);
                int round = dpToPx(2);
                containerPaint.setColor(buttonBgColor);
                int width = DensityUtil2.measureTextSize(labels.get(i), containerPaint)[0];
                final int minWidth = dpToPx(30);
                // Short titles still get a 30dp button. With 1dp = 1px, a 20px title becomes 30
                // wide, and the 3dp padding on each side makes the rect 36 wide.
                if (width < minWidth) width = minWidth;
                RectF border = new RectF(left, top + dpToPx(2), left + width + padding * 2, bottom);
                indicatorLabelBorderRects.add(border);
                canvas.drawRoundRect(border, round, round, containerPaint);
                containerPaint.setColor(textColor);
                // ascent is negative, so this offset moves the baseline from the rect's center
                // down by half the glyph height, which centers the text vertically.
                float fontFix = -(containerPaint.descent() + containerPaint.ascent()) / 2;
                float labelY = border.centerY() + fontFix;
                // font_size was measured at the same 10dp size as the text drawn here, so
                // subtracting half its width centers the title in the button.
                canvas.drawText(labels.get(i), border.centerX() - font_size[0] / 2, labelY, containerPaint);

                // A section with no value, or a null value, gets only its button.
                if (values != null && values.size() > i && values.get(i) != null) {
                    canvas.save();
                    // The size is reset to 11dp for each value because the loop below may have
                    // shrunk it for the previous section.
                    containerPaint.setTextSize(dpToPx(11));
                    float singleLineHeight = DensityUtil2.measureTextSize(values.toString(), containerPaint)[1];
                    float textY = top + (topGap - singleLineHeight) / 2 - dpToPx(1);
                    float textX = border.right + dpToPx(5);
                    canvas.translate(textX, textY);
                    // shrink the text until it fits the remaining width
                    while (getWidth() - textX - dpToPx(5) < (DensityUtil2.measureTextSize(values.get(i).toString(), containerPaint)[0])) {
                        containerPaint.setTextSize(containerPaint.getTextSize() - 1);
                    }
                    TextPaint useless = new TextPaint(containerPaint);
                    // A StaticLayout draws the CharSequence with any spans it carries. The
                    // translate above places its origin, and restore undoes the translate for the
                    // next section.
                    new StaticLayout(values.get(i), useless, getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false).draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Returns the field itself, so the contents change on each draw.
     */
    public ArrayList<RectF> getIndicatorLabelBorderRects() {
        return indicatorLabelBorderRects;
    }

    /**
     * Available method to fetch the in-use chartView
     * stock chart view or kline view
     */
    private ChartView getCurrentChartView() {
        // Returns null for a chart type other than 1 or 2, or when the matching view was never
        // set.
        ChartView chartView = null;
        switch (getChartType()) {
            case 1:
                chartView = stockChartView;
                break;
            case 2:
                chartView = klineChartView;
                break;
            default:
                break;
        }
        return chartView;
    }

    /**
     * draw the mask over the stockChartView
     *
     * @param canvas
     */
    private void drawTimeSharingMask(Canvas canvas) {

        // Nothing is drawn when no time-sharing point exists at the pressed index.
        int index = stockChartView.findIndexAt(pressEventX);
        TimeSharing timeSharing = stockChartView.getTimeSharingAt(index);
        if (timeSharing == null) return;

        // Snaps the crosshair to the data point, not the finger. For example, index 10 with a
        // per-item width of 2.5 gives x 25, and drawCrossLine then adds the chart start x.
        float x = index * stockChartView.getPerWidth();
        float y = pressEventY;

        drawCrossLine(x, y, canvas);

        // The price label is drawn only for a positive y.
        if (y > 0) {
            double price = stockChartView.priceAtY(y);
            drawValueLabel(y, price, canvas);
        }

        drawDateLabel(x, formatTime(timeSharing.timestamp), canvas);

    }

    /**
     * For period "1d" the date shows only the time of day; other periods add month and day. The
     * time is formatted in the stock's time zone.
     */
    private String formatTime(long timestamp) {
        String format = "MM-dd HH:mm";
        if ("1d".equals(getPeriod())) {
            format = "HH:mm";
        }
        return DensityUtil2.formatDate(format, stock.getTimeZone(), timestamp);
    }

    public void refresh() {
        this.invalidate();
    }

    private void drawKlineMask(Canvas canvas) {
        // Indexes outside the shown data draw nothing.
        int index = klineChartView.findIndexAt(pressEventX);
        int showDataSize = klineChartView.getShowData() == null ? 0 : klineChartView.getShowData().size();
        if (index < 0 || index >= showDataSize) return;
        if (showDataSize == 0) return;
        KlineData klineData;
        // After a move event, the horizontal line snaps to the close price of the candle under the
        // finger, and the flag is cleared. Later draws keep that y until setPressEventY or another
        // move changes it.
        if (actionMove) {
            pressEventY = klineChartView.getCloseY(index);
            actionMove = false;
        }

        // The vertical line goes through the candle center, not the raw press x.
        float x = klineChartView.getCandleCenterX(index);
        float y = pressEventY;

        drawCrossLine(x, y, canvas);

        if (y > 0) {
            double price = klineChartView.priceAtY(y);
            drawValueLabel(y, price, canvas);
        }

        klineData = klineChartView.getShowData().get(index);

        String strDate;
        // Day, week, month, quarter and year periods show a full date; any other period shows
        // month, day, hour and minute. getPeriod() must be non-null here.
        if (getPeriod().equals("day") || getPeriod().equals("week") || getPeriod().equals("month")) {
            strDate = DensityUtil2.formatDate("yyyy-MM-dd", stock.getTimeZone(), klineData.timestamp);
        } else if ("quarter".equals(getPeriod()) || "year".equals(getPeriod())) {
            strDate = DensityUtil2.formatDate("yyyy-MM-dd", stock.getTimeZone(), klineData.timestamp);
        } else {
            strDate = DensityUtil2.formatDate("MM-dd HH:mm", stock.getTimeZone(), klineData.timestamp);
        }

        // 绘制日期标签
        drawDateLabel(x, strDate, canvas);
        // 绘制除权除息信息
        drawExitRights(canvas, klineData);
    }

    /**
     * Stacks one row per exit-rights entry from y 2, each row as wide as its text plus 8dp margins
     * on both sides. The fill and the border are drawn over the same rect. With a 22px row, entry
     * 1 spans y 24 to 46 and its baseline sits at 2 + 33 + 4 = 39.
     */
    private void drawExitRights(Canvas canvas, KlineData klineData) {
        if (klineData.exitRights != null && klineData.exitRights.size() > 0) {
            Paint textPaint = createTextPaint(10F, Paint.Align.LEFT);
            FontUtil.applyToPaint(textPaint);
            Paint borderPaint = getBorderLinePaint();
            Paint bgPaint = getPaint();
            bgPaint.setColor(infoBgColor);
            bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float marginLeft = DensityUtil2.dpToPx(getContext(), 8);
            for (int i = 0; i < klineData.exitRights.size(); i++) {
                String text = klineData.exitRights.get(i).dividend;
                float textWidth = textPaint.measureText(text);
                canvas.drawRect(2, 2 + exitRightsRowHeight * i, marginLeft * 2 + textWidth, 2 + exitRightsRowHeight * (i + 1), bgPaint);
                canvas.drawRect(2, 2 + exitRightsRowHeight * i, marginLeft * 2 + textWidth, 2 + exitRightsRowHeight * (i + 1), borderPaint);
                canvas.drawText(text, marginLeft, 2 + exitRightsRowHeight * (2 * i + 1) / 2f + DensityUtil2.dpToPx(getContext(), 4), textPaint);
            }
        }
    }

    /**
     * @param x
     * @param y
     * @param canvas
     */
    private void drawCrossLine(float x, float y, Canvas canvas) {
        int color = getResources().getColor(themeArray.getResourceId(7, 0));
        Paint paint = getLinePaint(color);

        // Callers pass x relative to the chart area; it is turned into a view x here.
        x = getChartStartX() + x;

        ChartView chartView = getCurrentChartView();

        // The vertical line is drawn per section, leaving the gaps between sections, where the
        // indicator buttons sit, uncrossed.
        canvas.drawLine(x, 1, x, chartView.getTopChartHeight(), paint);

        for (int i = 0; i < chartView.getMultiAuxNum(); i++) {
            canvas.drawLine(x, chartView.sectionTops.get(i), x, chartView.sectionBottoms.get(i), paint);
        }

        // The horizontal line appears when y lies inside the top chart, or when the chart's
        // indexAtX returns a section for this y.
        if ((y > 0 && y < chartView.getTopChartHeight()) || chartView.indexAtX(y) != -1) {
            canvas.drawLine(getChartStartX(), y, getChartStartX() + getChartWidth(), y, paint);
        }
    }

    /**
     * draw left y-axis label
     *
     * @param y
     * @param price
     */
    private void drawValueLabel(float y, double price, Canvas canvas) {
        // No label is drawn when priceAtY returns the Float.MIN_VALUE marker.
        if (price == Float.MIN_VALUE) return;

        Paint paint = createPaint(Paint.Align.LEFT);
        paint.setTextSize(DensityUtil2.dpToPx(getContext(), 10));
        FontUtil.applyToPaint(paint);
        paint.setColor(maskTextColor);

        String strPrice;
        // In trade session type 2, a y inside the volume section (below the top chart) is shown as
        // a volume, not a price.
        if (tradeSessionType == 2) {
            boolean volumeIndicator = false;
            if (this.chartType == 1) {
                int index = stockChartView.indexAtX(y);
                String name = index != -1 ? stockChartView.getIndicatorLabelTitle().get(index) : null;
                volumeIndicator = "成交量".equals(name);
            } else {
                int index = klineChartView.indexAtX(y);
                String name = index != -1 ? klineChartView.getBottomIndicators().get(index) : null;
                boolean b1 = "成交量".equals(name);
                boolean b2 = "成交量".equals(name);
                volumeIndicator = (b1 || b2);
            }
            if (volumeIndicator && y > getCurrentChartView().getTopChartHeight()) {
                if (DensityUtil2.isLotSizeType(stock.getType())) {
                    // 传递股票张数
                    double lotSize = stock.getLotSize();
                    double volume = price / lotSize;
                    strPrice = DensityUtil2.formatPrice(volume);
                } else {
                    strPrice = DensityUtil2.formatPrice(price);
                }
            } else {
                // Values in the top chart are formatted with the stock's tick size; values in the
                // sections below are formatted plainly.
                if (y < getCurrentChartView().getTopChartHeight()) {
                    strPrice = DensityUtil2.formatPriceWithTick(stock.getTickSize(), price);
                } else {
                    strPrice = DensityUtil2.formatPlain(price);
                }
            }
        } else {
            if (y < getCurrentChartView().getTopChartHeight()) {
                strPrice = DensityUtil2.formatPriceWithTick(stock.getTickSize(), price);
            } else {
                strPrice = DensityUtil2.formatPlain(price);
            }
        }

        Rect rectBounds = new Rect();
        paint.getTextBounds(strPrice, 0, strPrice.length(), rectBounds);

        // The x argument is ignored on the y axis; the width becomes the text width plus
        // defaultPadding on each side.
        RectF rect = drawLabelRect(0, y, rectBounds.width(), true, canvas);

        float fontFix = -(paint.descent() + paint.ascent()) / 2;
        float labelY = rect.centerY() + fontFix;
        canvas.drawText(strPrice, rect.left + defaultPadding, labelY, paint);
    }

    /**
     * Draw Bottom label
     *
     * @param x
     * @param strTime
     */
    private void drawDateLabel(float x, String strTime, Canvas canvas) {
        Paint paint = createPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(paint);
        paint.setTextSize(DensityUtil2.dpToPx(getContext(), 10));
        paint.setColor(maskTextColor);

        Rect rectBounds = new Rect();
        paint.getTextBounds(strTime, 0, strTime.length(), rectBounds);

        // The date label hangs below chartBottomY and is centered on the crosshair x.
        RectF rect = drawLabelRect(x, chartBottomY, rectBounds.width(), false, canvas);

        float fontFix = -(paint.descent() + paint.ascent()) / 2;
        float labelY = rect.centerY() + fontFix;
        canvas.drawText(strTime, rect.left + defaultPadding, labelY, paint);
    }

    /**
     * draw background of the label to show current value of the press point
     *
     * @param x                xAxis label cross point
     * @param y                yAxis label cross point
     * @param additionalWidth  addition to the text width, usually the real text width + custom padding
     * @param isYAxis          if yAxis, then the x is ignored, other wise the y is ignored.
     * @param canvas
     */
    private RectF drawLabelRect(float x, float y, float additionalWidth, boolean isYAxis, Canvas canvas) {
        Paint labelReactPaint = new Paint();
        labelReactPaint.setAntiAlias(true);
        labelReactPaint.setColor(pressBgColor);
        labelReactPaint.setStyle(Paint.Style.FILL);
        labelReactPaint.setStrokeWidth(0);
        float labelWidth = additionalWidth + 2 * defaultPadding;
        RectF rect = new RectF();
        if (isYAxis) {
            // labelHeight / 2 is integer division, so an odd height loses one pixel from each
            // half.
            rect.top = y - labelHeight / 2;
            rect.bottom = y + labelHeight / 2;

            boolean isYLeft = false;
            // A press in the left third of the view moves the label to the right edge, away from
            // the finger. For the "1d" and "5d" periods, that edge is pulled in by the chart start
            // x.
            if (pressEventX < getWidth() / 3) {
                isYLeft = true;
                if (getPeriod().equals("1d") || getPeriod().equals("5d")) {
                    rect.right = getWidth() - getChartStartX() - 1;
                } else {
                    rect.right = getWidth() - 1;
                }
                // 左侧时，左侧坐标 - 自适应文字的宽度
                rect.left = rect.right - labelWidth;
            } else {
                // 右侧时，左侧提前一个padding + 自适应文字的宽度
                rect.left = getChartStartX() + 1;
                rect.right = rect.left + labelWidth;
            }

            // Keeps a label near the top edge inside the view by shifting it down while keeping
            // its height.
            if (rect.top < 1) {
                rect.top = 1;
                rect.bottom = rect.top + labelHeight;
            }

            // The shadow's horizontal offset is -4 when the label sits at the right edge and +4
            // when it sits on the left.
            labelReactPaint.setShadowLayer(6, isYLeft ? -4 : 4, 4, shadowColor);
        } else {
            labelReactPaint.setShadowLayer(6, 0, 4, shadowColor);
            rect.left = x - labelWidth / 2;
            rect.top = y;
            rect.right = rect.left + labelWidth;
            rect.bottom = rect.top + labelHeight;

            // Shifts the label horizontally to keep it within the chart area, preserving its
            // width.
            if (rect.left <= getChartStartX()) {
                rect.left = getChartStartX() + 1;
                rect.right = rect.left + labelWidth;
            }
            if (rect.right >= getChartWidth()) {
                rect.right = getChartWidth() - 1;
                rect.left = rect.right - labelWidth;
            }
        }

        canvas.drawRoundRect(rect, 3, 3, labelReactPaint);
        return rect;
    }


    public void setKlineChartView(KlineChartView klineChartView) {
        this.klineChartView = klineChartView;
        // Indicator updates from the kline chart will redraw this overlay and notify the
        // long-press listener.
        this.klineChartView.setOnIndicatorUpdateListener(indicatorUpdateListener);
    }

    /**
     * Shared by both charts: it redraws the overlay and passes the current press flag and chart
     * type to the listener.
     */
    private ChartView.IndicatorUpdateListener indicatorUpdateListener = new ChartView.IndicatorUpdateListener() {
        @Override
        public void onIndicatorUpdate() {
            invalidate();
            if (longPressListener != null) {
                longPressListener.onLongPressValueUpdate(pressed, getChartType());
            }
        }
    };

    public void setStockChartView(StockChartView stockChartView) {
        this.stockChartView = stockChartView;
        // In simple mode the stock chart's indicator updates are not forwarded.
        if (!simpleMode)
            this.stockChartView.setOnIndicatorUpdateListener(indicatorUpdateListener);
    }

    public void setIsOnPress(boolean pressed) {
        this.pressed = pressed;
        if (longPressListener != null) {
            longPressListener.onLongPressValueUpdate(pressed, getChartType());
        }
    }

    public boolean isOnPress() {
        return this.pressed;
    }

    /**
     * Only the x change notifies the listener; setPressEventY does not.
     */
    public void setPressEventX(float pressEventX) {
        this.pressEventX = pressEventX;
        if (longPressListener != null) {
            longPressListener.onLongPressValueUpdate(pressed, getChartType());
        }
    }

    public float getPressEventX() {
        return this.pressEventX;
    }

    public void setPressEventY(float pressEventY) {
        this.pressEventY = pressEventY;
    }


    /**
     * getter
     *
     * @return
     */
    public ChartStock getStock() {
        return this.stock;
    }

    /**
     * setter
     *
     * @param stock
     */
    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public void setOnLongPressValueUpdateListener(OnLongPressValueUpdateListener listener) {
        this.longPressListener = listener;
    }

    /**
     * Read and cleared by the next kline mask draw.
     */
    public void setActionMove(boolean actionMove) {
        this.actionMove = actionMove;
    }

    @Override
    public void setSimpleMode(boolean simpleMode) {
        super.setSimpleMode(simpleMode);
        // Turning simple mode on clears only the stock chart's listener.
        if (simpleMode) {
            if (stockChartView != null) {
                stockChartView.setOnIndicatorUpdateListener(null);
            }
        }
    }

    /**
     * This view holds no series, so the data methods return null or zero.
     */
    @Override
    public ArrayList<CharSequence> getIndicatorValues(int index, Boolean pressed) {
        return null;
    }

    @Override
    public int findIndexAt(float x) {
        return 0;
    }

    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        return null;
    }

    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        return null;
    }

    @Override
    public int getMultiAuxNum() {
        return 0;
    }

    public int getChartType() {
        return this.chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * Called with the current press flag and chart type, so outside views can show the pressed or
     * latest values.
     */
    public interface OnLongPressValueUpdateListener {
        void onLongPressValueUpdate(boolean isPress, int chartType);
    }
}
