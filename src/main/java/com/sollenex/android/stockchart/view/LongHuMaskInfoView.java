/*
 * Draws a press overlay over a linked K-line chart: a crosshair, a price label at the pressed
 * height and a time label under the chart. Outside code feeds it press state and coordinates
 * through the setters, then calls refresh() to redraw. onDraw draws only when a stock is set, the
 * view is pressed, the press Y is at or above chartBottomY, chartType is 2 and a K-line view is
 * linked. The linked view maps the press X to a candle index and supplies its coordinates, values
 * and sections. The long-press listener is told the press state when the press flag or X changes,
 * and whenever the linked view's indicators update.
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
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;

import java.util.ArrayList;

public class LongHuMaskInfoView extends LongHuBaseChartView {

    private ChartStock stock;
    /**
     * Press coordinates in view space. X is mapped to a candle index each draw, and Y is replaced
     * by the candle's close Y when actionMove is set.
     */
    private float pressEventX;
    private float pressEventY;

    private int labelHeight;
    private int maskPressColor, maskTextColor;
    private int shadowColor;
    private int buttonColor, level2TextColor;

    private boolean pressed = false;
    private ArrayList<RectF> maskRects = new ArrayList<>();
    /**
     * Horizontal inset on each side of the label text; drawLabelBox adds it twice to the text
     * width. It equals the 10px text offset used in drawText.
     */
    private final int padding = 10;
    /**
     * Only the value 2 enables drawing and makes getCurrentChartView return the K-line view.
     */
    protected int chartType;
    private LongHuChartView klineChartView;

    /**
     * One-shot flag: the next drawPressMask snaps the crosshair Y to the close price of the
     * pressed candle, then clears it.
     */
    private boolean actionMove = false;
    private LongHuMaskInfoView.LongPressValueListener longPressValueListener;

    public interface LongPressValueListener {
        void onLongPressValueUpdate(boolean pressed, int chartType);
    }

    @Override
    public int getMultiAuxNum() {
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

    @SuppressLint("ResourceType")
    public LongHuMaskInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int sharedId[] = {
                R.attr.attr_bg_mask_current_press,
                R.attr.attr_bg_button,
                R.attr.attr_text_level2_color
        };

        // getColor indices 0 to 2 follow the order of sharedId. The array is recycled right after
        // reading.
        TypedArray ta = context.getTheme().obtainStyledAttributes(sharedId);
        maskPressColor = ta.getColor(0, Color.WHITE);
        buttonColor = ta.getColor(1, Color.WHITE);
        level2TextColor = ta.getColor(2, Color.BLACK);
        ta.recycle();
        shadowColor = context.getResources().getColor(R.color.bg_mask_current_press_shadow);
        maskTextColor = context.getResources().getColor(R.color.chart_mask_current_text_color);
        // 16dp label box height; price boxes are centred on Y using the integer half of this
        // value.
        labelHeight = dp2px(16);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); //避免硬件加速对mask绘制的阴影无效
    }

    public LongHuMaskInfoView(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs before the stock check, so layout is updated even when nothing is drawn.
        updateLayout();
        if (stock == null) {
            return;
        }
        if (isOnPress() && pressEventY <= chartBottomY) {
            if (chartType == 2 && klineChartView != null) {
                drawPressMask(canvas);
            }
        }
    }

    /**
     * Returns null for any type but 2. The crosshair and price-label code dereference the result,
     * and they are reached only through onDraw's chartType == 2 check.
     */
    private LongHuBaseChartView getCurrentChartView() {
        int chartType = getChartType();

        if (chartType == 2) {
            return klineChartView;
        }
        return null;
    }

    public void refresh() {
        invalidate();
    }

    private void drawPressMask(Canvas canvas) {
        // Candle index under the press; an index outside the shown data, such as 50 with 50
        // candles shown, draws nothing.
        int index = klineChartView.getIndexAtX(pressEventX);
        int size;
        size = klineChartView.getShowData() == null ? 0 : klineChartView.getShowData().size();
        if (index < 0 || index >= size) {
            return;
        }
        if (size == 0) {
            return;
        }
        if (actionMove) {
            pressEventY = klineChartView.getCloseY(index);
            actionMove = false;
        }
        // Candle X is relative to the chart area; drawCrosshair and drawTimeLabel add
        // getChartStartX to reach view coordinates.
        float pivotX = klineChartView.getCandleX(index);
        float pivotY = pressEventY;
        drawCrosshair(pivotX, pivotY, canvas);
        // The price label is skipped when Y is not positive, for example at the very top edge.
        if (pivotY > 0) {
            double v = klineChartView.getValueAtY(pivotY);
            drawPriceLabel(pivotY, v, canvas);
        }

        KlineData d = klineChartView.getShowData().get(index);
        String timeLabel;
        // Daily, weekly, monthly, quarterly and yearly periods show a date only. Every other
        // period shows month, day and time, in the stock's time zone.
        if (getPeriod().equals("day") ||
                getPeriod().equals("week") ||
                getPeriod().equals("month")) {
            timeLabel = DensityUtil2.formatDate("yyyy-MM-dd", stock.getTimeZone(), d.timestamp);
        } else if ("quarter".equals(getPeriod()) || "year".equals(getPeriod())) {
            timeLabel = DensityUtil2.formatDate("yyyy-MM-dd", stock.getTimeZone(), d.timestamp);
        } else {
            timeLabel = DensityUtil2.formatDate("MM-dd HH:mm", stock.getTimeZone(), d.timestamp);
        }
        drawTimeLabel(pivotX + getChartStartX(), timeLabel, canvas);
    }


    /**
     * The vertical line runs from y=1 to the top chart's height, then through each auxiliary
     * section between its top and bottom. The horizontal line spans the chart width only when Y is
     * inside the top chart, or when currentChart.indexAtX(pivotY) is not -1.
     */
    private void drawCrosshair(float pivotX, float pivotY, Canvas canvas) {
        Paint p = getLinePaint(getResources().getColor(this.themeAttrs.getResourceId(7, 0)));
        pivotX = pivotX + getChartStartX();

        LongHuBaseChartView currentChart = getCurrentChartView();

        //  竖线贯穿主图和各副图
        canvas.drawLine(pivotX, 1, pivotX, currentChart.getTopChartHeight(), p);
        for (int i = 0; i < currentChart.getMultiAuxNum(); i++) {
            canvas.drawLine(pivotX, currentChart.sectionTops.get(i), pivotX, currentChart.sectionBottoms.get(i), p);

        }
        //  画横线
        if ((pivotY > 0 && pivotY < currentChart.getTopChartHeight()) || (currentChart.indexAtX(pivotY) != -1)) {
            canvas.drawLine(getChartStartX(), pivotY, getChartStartX() + getChartWidth(), pivotY, p);
        }
    }

    /**
     * Chooses a number format from where Y falls, then draws the text in a box at the chart edge.
     * Values equal to Float.MIN_VALUE draw nothing.
     */
    private void drawPriceLabel(float y, double price, Canvas canvas) {
        if (price == Float.MIN_VALUE) {
            return;
        }
        String label;
        Paint p = getTextPaint(Paint.Align.LEFT);
        p.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        FontUtil.applyToPaint(p);
        p.setColor(maskTextColor);
        // When tradeSessionType is 2, the indicator type of the region at Y decides the format.
        // For the two named types below the top chart, the value is shown as a large number. It is
        // first divided by lot size for lot-unit stocks, so 120000 with a lot size of 100 becomes
        // 1200. Otherwise the top chart uses tick-size price formatting and other regions use
        // generic value formatting.
        if (tradeSessionType == 2) {
            int index = klineChartView.indexAtX(y);
            String type = null;
            if (index != -1) {
                type = klineChartView.getBottomIndicators().get(index);
            }
            boolean isVolumeOrBull = "成交量".equals(type) || "BOLL".equals(type);
            if (isVolumeOrBull && y > getCurrentChartView().getTopChartHeight()) {
                if (DensityUtil2.isLotSizeUnit(stock.getType())) {
                    price /= stock.getLotSize();
                }
                label = DensityUtil2.formatLargeNumber(price);
            } else if (y < topChartHeight) {
                label = DensityUtil2.formatPrice(stock.getTickSize(), price);
            } else {
                label = DensityUtil2.formatValue(price);
            }
        } else {
            if (y < getCurrentChartView().getTopChartHeight()) {
                label = DensityUtil2.formatPrice(stock.getTickSize(), price);
            } else {
                label = DensityUtil2.formatValue(price);
            }
        }

        Rect r = new Rect();
        p.getTextBounds(label, 0, label.length(), r);

        RectF rectF = drawLabelBox(0, y, r.width(), true, canvas);
        // Centres the baseline vertically: ascent is negative. With ascent -10 and descent 3, the
        // baseline sits 3.5px below the box centre.
        float ty = rectF.centerY() - (p.descent() + p.ascent()) / 2;
        canvas.drawText(label, rectF.left + 10, ty, p);

    }

    /**
     * The box hangs from chartBottomY and is centred on x. Its horizontal position is clamped
     * inside the chart by drawLabelBox.
     */
    private void drawTimeLabel(float x, String timeLabelMaskInfo, Canvas canvas) {
        Paint p = getTextPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(p);
        p.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        p.setColor(maskTextColor);
        Rect r = new Rect();
        p.getTextBounds(timeLabelMaskInfo, 0, timeLabelMaskInfo.length(), r);

        RectF rectF = drawLabelBox(x, chartBottomY, r.width(), false, canvas);

        float ty = rectF.centerY() - (p.descent() + p.ascent()) / 2;
        canvas.drawText(timeLabelMaskInfo, rectF.left + 10, ty, p);
    }

    /**
     * Positions, draws and returns the rounded label box; callers place their text from its left
     * edge and centre. Width is text width plus 2 * padding, so 40px of text gives a 60px box.
     */
    private RectF drawLabelBox(float x, float y, float textWidth, boolean isPrice, Canvas canvas) {
        boolean isLeft = true;
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(maskPressColor);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(0);
        float rectW = textWidth + padding * 2;
        RectF rect = new RectF();
        if (isPrice) {
            rect.top = y - labelHeight / 2;
            rect.bottom = y + labelHeight / 2;

            // A price box goes to the side away from the finger. A press in the left third of the
            // view puts it against the right edge, inset by the chart start X for the 1d and 5d
            // periods. Otherwise it sits at the chart's left start. Its shadow's horizontal offset
            // flips sign with the side.
            if (pressEventX < getWidth() / 3) {
                if (getPeriod().equals("1d") || getPeriod().equals("5d")) {
                    rect.right = getWidth() - getChartStartX() - 1;
                } else {
                    rect.right = getWidth() - 1;
                }
                rect.left = rect.right - rectW;
                isLeft = false;
            } else {
                rect.left = getChartStartX() + 1;
                rect.right = rect.left + rectW;
            }

            // Keeps a box near the top edge inside the view by pinning its top to 1 and keeping
            // its full height.
            if (rect.top < 1) {
                rect.top = 1;
                rect.bottom = rect.top + labelHeight;
            }
            maskPaint.setShadowLayer(6.0f, isLeft ? 4 : -4, 4.0f, shadowColor); // 为绘制的矩形增加阴影
        } else {
            maskPaint.setShadowLayer(6.0f, 0.0f, 4.0f, shadowColor); // 为绘制的矩形增加阴影
            // A time box is centred on x: with x=100 and a width of 60 it spans 70 to 130. It is
            // then pushed right of the chart start or left of getChartWidth() - 1 if it overflows.
            rect.left = x - rectW / 2;
            rect.top = y;
            rect.right = rect.left + rectW;
            rect.bottom = rect.top + labelHeight;

            if (rect.left <= getChartStartX()) {
                rect.left = getChartStartX() + 1;
                rect.right = rect.left + rectW;
            }
            if (rect.right >= getChartWidth()) {
                rect.right = getChartWidth() - 1;
                rect.left = rect.right - rectW;
            }
        }
        canvas.drawRoundRect(rect, 3, 3, maskPaint);
        return rect;
    }

    /**
     * Registers this overlay's indicator listener on the chart, so indicator changes redraw the
     * overlay.
     */
    public void setKlineChartView(LongHuChartView klineChartView) {
        this.klineChartView = klineChartView;
        this.klineChartView.setOnIndicatorUpdateListener(indicatorUpdateListener);
    }

    /**
     * Stores the flag and notifies the listener but does not invalidate; callers use refresh() to
     * redraw.
     */
    public void setIsOnPress(boolean pressed) {
        this.pressed = pressed;

        if (longPressValueListener != null) {
            longPressValueListener.onLongPressValueUpdate(pressed, getChartType());
        }
    }

    public boolean isOnPress() {
        return pressed;
    }

    /**
     * Notifies the listener with the current press state; setPressEventY below does not notify.
     */
    public void setPressEventX(float pressEventX) {
        this.pressEventX = pressEventX;

        if (longPressValueListener != null) {
            longPressValueListener.onLongPressValueUpdate(pressed, getChartType());
        }
    }

    public float getPressEventX() {
        return pressEventX;
    }

    public void setPressEventY(float pressEventY) {
        this.pressEventY = pressEventY;
    }

    public ChartStock getStock() {
        return stock;
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public void setOnLongPressValueUpdateListener(LongHuMaskInfoView.LongPressValueListener listener) {
        longPressValueListener = listener;
    }

    public void setActionMove(boolean move) { 
        actionMove = move;
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * Redraws the overlay when the linked chart's indicators change and reports the current press
     * state to the long-press listener.
     */
    private LongHuBaseChartView.IndicatorUpdateListener indicatorUpdateListener = new LongHuBaseChartView.IndicatorUpdateListener() {

        @Override
        public void onIndicatorUpdate() {
            invalidate();

            if (longPressValueListener != null) {
                longPressValueListener.onLongPressValueUpdate(pressed, getChartType());
            }
        }
    };
}
