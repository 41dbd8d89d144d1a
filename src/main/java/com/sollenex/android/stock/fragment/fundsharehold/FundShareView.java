/*
 * Draws a two-band chart of fund shareholding history: a top band with the close-price line and
 * its shaded fill plus the float-share-ratio line, and a lower band of net-deal-share bars around
 * a zero midline. setData stores the full list, and each onDraw runs in order: it recomputes
 * geometry, rebuilds visibleList from the [startIndex, endIndex] window, then draws grid, lines
 * and bars from that list. scrollBy moves the window and redraws. The touch helpers (getIndexByX,
 * getValueText, getPriceLabel) invert the same slot and scale formulas. Because of that, they
 * agree with the drawing only after a draw has set the sizes and visibleList.
 */
package com.sollenex.android.stock.fragment.fundsharehold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.RangeUtil;
import com.sollenex.android.stockchart.view.BaseView;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;

/**
 * Slot i of visibleList is drawn centred at x = candleWidth/2 + 1 + i*(candleWidth + candleGap),
 * counting from the left edge.
 */
public class FundShareView extends BaseView {

    protected float height, width;
    /**
     * The top band runs from y = 0 to chartHeight, then comes a gapHeight strip holding the date
     * labels, then the lower band from lowerTop to lowerBottom.
     */
    protected float chartHeight, volumeHeight, lowerTop, lowerBottom, gapHeight;
    /**
     * candleGap is in raw pixels, not dp; candleWidth is overwritten in every updateSizes so the
     * slots fill the width.
     */
    protected float candleGap = 2, candleWidth;

    /**
     * setData stores this reference as given, and updateVisibleList writes isTime flags onto its
     * elements.
     */
    ArrayList<ShareHoldingBean.ShareHolding> holdings;// 全部holding数据

    /**
     * This is the number of slots that fit across the width, computed in updateSizes; clampRange
     * and scrollBy size the window from it.
     */
    private int visibleCount;
    private StockQuote quote;
    /**
     * This is the holdings size seen at the previous clampRange, used to detect that the data
     * shrank.
     */
    private int lastSize;

    /**
     * The default and smallest endIndex is visibleCount - edgeCount, so a fresh chart leaves a few
     * empty slots at the right.
     */
    private int edgeCount = 4;

    /**
     * Holdings are inserted at index 0, so this list runs from endIndex down to startIndex, left
     * to right.
     */
    ArrayList<ShareHoldingBean.ShareHolding> visibleList = new ArrayList<>();//显示在屏幕中的holding数据

    /**
     * Both indexes are inclusive; a value of 0 for endIndex is treated by clampRange as "not yet
     * set".
     */
    private int startIndex = 0;//holdings中起始坐标
    private int endIndex = 0;//holdings中结束坐标

    /**
     * The theme colour is resolved once at construction and is used for both the price line stroke
     * and its fill.
     */
    private int shadowColor = ResourceUtils.getThemeColor(R.attr.attr_fund_share_hold_shadow, getContext().getTheme());
    /**
     * This is a 2dp inset for the axis labels from the left and right edges.
     */
    private float padding;

    public FundShareView(@NonNull Context context) {
        this(context, null);
    }

    public FundShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        padding = DensityUtil2.dip2px(getContext(), 2);
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * This does not invalidate the view, so callers must trigger a redraw; quote must be non-null
     * before a draw with data, because drawRightLabels reads its tickSize.
     */
    public void setData(ArrayList<ShareHoldingBean.ShareHolding> holdings, StockQuote quote) {
        this.holdings = holdings;
        this.quote = quote;
    }

    public ArrayList<ShareHoldingBean.ShareHolding> getData() {
        return holdings;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes come first because clampRange (inside updateVisibleList) needs visibleCount, and
        // every drawing step after it reads visibleList.
        updateSizes();
        drawBackground(canvas);
        updateVisibleList();
        drawGrid(canvas);
        drawCurves(canvas);
        drawVolume(canvas);
    }

    public void drawCurves(Canvas canvas) {
        drawPriceLine(canvas);
        drawFloatRatio(canvas);
    }

    /**
     * Bars share one symmetric scale: with max 1000 and volumeHeight 150px, scaleY = 150/2000 =
     * 0.075, so +1000 reaches lowerTop and -1000 reaches lowerBottom.
     */
    public void drawVolume(Canvas canvas) {
        int drawCount = visibleList.size();
        double[] range = calcNetDealRange(visibleList);
        double maxValue = range[0];

        // 计算量的范围
        double scaleY = volumeHeight / (maxValue * 2);
        Paint paint = getSplitLinePaint();
        float posX = 0 + candleWidth / 2 + 1;
        // The zero line sits halfway down the lower band; positive values rise above it and
        // negative ones fall below.
        float posY = (lowerBottom + lowerTop) / 2;
        canvas.drawLine(0, posY, width, posY, paint);
        paint.setStrokeWidth(candleWidth);
        for (int i = 0; i < drawCount; ++i) {
            ShareHoldingBean.ShareHolding share = visibleList.get(i);
            Long netDealShares = share.getNetDealShares();
            // A null value leaves its slot empty, but posX still advances so later bars stay
            // aligned.
            if (netDealShares != null) {
                paint.setColor(getColorByValue((double) netDealShares.longValue()));
                canvas.drawLine(posX, (float) (posY - netDealShares.longValue() * scaleY), posX, posY, paint);
            }
            posX += candleWidth + getCandleGap();
        }

        Paint textPaint = createTextPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);
        textPaint.setTextSize(DensityUtil2.dip2px(getContext(), 10));
        // The +max label sits 8dp below the band top and the -max label 1dp above the band bottom,
        // so both stay inside the band.
        float topTextY = lowerBottom - volumeHeight + DensityUtil2.dip2px(getContext(), 8);
        float bottomTextY = lowerBottom - DensityUtil2.dip2px(getContext(), 1);
        canvas.drawText(NumberFormatter.formatSignedInt(maxValue, false), padding, topTextY, textPaint);
        canvas.drawText(NumberFormatter.formatSignedInt(-maxValue, false), padding, bottomTextY, textPaint);
    }

    /**
     * 流通股占比 折线
     */
    public void drawFloatRatio(Canvas canvas) {
        // It is drawn after drawPriceLine, so this orange line appears on top of the price fill;
        // it has its own vertical scale, independent of the price.
        if (holdings == null || holdings.size() == 0) return;

        float availHeight = chartHeight;
        int drawCount = visibleList.size();
        // 计算区间
        double[] range = calcFloatRatioRange(visibleList);
        double maxValue = range[0];
        double minValue = range[1];

        double valueRange = maxValue - minValue;
        // A flat or single-value range would give a zero divisor, so a span of 1 is used instead.
        valueRange = valueRange == 0 ? 1 : valueRange;
        float scaleY = (float) (availHeight / valueRange);
        float posX = 0 + candleWidth / 2 + 1;
        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        for (int i = 0; i < drawCount; ++i) {
            ShareHoldingBean.ShareHolding data = visibleList.get(i);
            Double floatValue = data.getFloatSharesRatio();
            if (floatValue != null) {
                // Null ratios are skipped without lifting the pen, so the path joins the
                // neighbouring points with a straight segment.
                addPoint(path, posX, (float) (availHeight - (floatValue - minValue) * scaleY), !path.isEmpty());
            }
            posX += candleWidth + getCandleGap();
        }
        paint.setColor(getResources().getColor(R.color.colorFF6D00));
        canvas.drawPath(path, paint);
        drawLeftLabels(maxValue, minValue, scaleY, canvas);
    }

    /**
     * 收盘价 折线
     */
    public void drawPriceLine(Canvas canvas) {
        if (holdings == null || holdings.size() == 0) return;

        float availHeight = chartHeight;
        int drawCount = visibleList.size();
        // 计算区间
        double[] range = calcCloseRange(visibleList);
        double maxValue = range[0];
        double minValue = range[1];

        double valueRange = maxValue - minValue;
        valueRange = valueRange == 0 ? 1 : valueRange;
        float scaleY = (float) (availHeight / valueRange);
        float posX = 0 + candleWidth / 2 + 1;
        // The value -1 means no close value was plotted; the fill is drawn only when a first point
        // exists.
        float firstPosX = -1, lastPosX = -1;
        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        for (int i = 0; i < drawCount; ++i) {
            ShareHoldingBean.ShareHolding data = visibleList.get(i);
            Double closeValue = data.getClose();
            if (closeValue != null) {
                if (firstPosX == -1) {
                    firstPosX = posX;
                }
                addPoint(path, posX, (float) (availHeight - (closeValue - minValue) * scaleY), !path.isEmpty());
                lastPosX = posX;
            }
            // posX is not advanced after the last slot, so afterwards it holds the centre of the
            // last visible slot, which is used as the right edge of the fill.
            if (i != drawCount - 1) {
                posX += candleWidth + getCandleGap();
            }
        }
        paint.setColor(shadowColor);
        canvas.drawPath(path, paint);

        if (firstPosX != -1 && lastPosX != -1) {
            Path shadowPath = new Path();
            shadowPath.addPath(path);
            // This closes the fill down to the band bottom at the last slot and back to the first
            // plotted point, so the area under the line is filled.
            shadowPath.lineTo(posX, availHeight);
            shadowPath.lineTo(firstPosX, availHeight);
            Paint shadowPaint = new Paint();
            // Both gradient stops are the same colour, so the fill is uniform; shadowPaint keeps
            // the default FILL style.
            shadowPaint.setShader(new LinearGradient(0, 0, 0, availHeight, new int[]{shadowColor, shadowColor}, null, Shader.TileMode.CLAMP));
            canvas.drawPath(shadowPath, shadowPaint);
        }
        drawRightLabels(maxValue, minValue, scaleY, canvas);
    }

    /**
     * 绘制左边文字
     */
    private void drawLeftLabels(double maxValue, double minValue, double scaleY, Canvas canvas) {
        // When both ends are 0, no labels are drawn.
        if (maxValue == minValue && maxValue == 0) return;

        // These are five evenly spaced values from max down to min; for min 10 and max 20 they are
        // 20, 17.5, 15, 12.5, 10.
        double[] values = new double[]{maxValue, minValue + 3 * (maxValue - minValue) / 4, minValue + 2 * (maxValue - minValue) / 4, minValue + (maxValue - minValue) / 4, minValue};
        int count = values.length;
        float posX, posY;
        float fontSize = getFontSize();
        Paint textPaint = createTextPaintWithSize(10F, Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);
        posX = padding;
        for (int i = 0; i < count; ++i) {
            double value = values[i];
            String text = NumberFormatter.formatPercentZeroAsDefault(value, 2);
            if (i == 0) {
                // The max label's baseline is placed at fontSize - 1, so the text hangs inside the
                // top edge instead of at its true y of 0.
                canvas.drawText(text, posX, fontSize - 1, textPaint);
                continue;
            }
            // Other labels sit 3px above the y that their value maps to, so each rests just over
            // its grid line; the min label sits at chartHeight - 3.
            posY = (float) (chartHeight - ((float) value - minValue) * scaleY) - 3;
            canvas.drawText(text, posX, posY, textPaint);
        }
    }

    /**
     * 绘制右边文字
     */
    private void drawRightLabels(double maxValue, double minValue, double scaleY, Canvas canvas) {
        if (maxValue == minValue && maxValue == 0) return;

        double[] values = new double[]{maxValue, minValue + 3 * (maxValue - minValue) / 4, minValue + 2 * (maxValue - minValue) / 4, minValue + (maxValue - minValue) / 4, minValue};
        int count = values.length;
        float posX, posY;
        float fontSize = getFontSize();
        Paint textPaint = createTextPaintWithSize(10F, Paint.Align.RIGHT);
        FontUtil.applyToPaint(textPaint);
        posX = width - padding;
        for (int i = 0; i < count; ++i) {
            double value = values[i];
            // Prices are formatted with the quote's tick size, so decimals follow the instrument.
            String text = PriceFormatter.formatByTickSize(this.quote.tickSize, value);
            if (i == 0) {
                canvas.drawText(text, posX, fontSize - 1, textPaint);
                continue;
            }
            posY = (float) (chartHeight - ((float) value - minValue) * scaleY) - 3;
            canvas.drawText(text, posX, posY, textPaint);
        }
    }

    private void addPoint(Path path, float x, float y, boolean hasStarted) {
        // A y of exactly 0, which is where a value equal to the range maximum maps, adds no point;
        // otherwise the first point starts the path and later ones extend it.
        if (y == 0) return;
        if (hasStarted) {
            path.lineTo(x, y);
        } else {
            path.moveTo(x, y);
        }
    }

    private void drawGrid(Canvas canvas) {
        // 线图区域按高度四等分绘制水平分割线
        double maxY = chartHeight, left = 0;
        double value;
        float posY;
        // For chart height H these are H, 3H/4, H/2, H/4 and 0; mapped through H - value, they
        // give y = 0, H/4, H/2, 3H/4 and H.
        double[] dividePoint = new double[]{maxY, left + 3 * (maxY - left) / 4, left + 2 * (maxY - left) / 4, left + (maxY - left) / 4, left};
        int count = dividePoint.length;
        Paint paint = getSplitLinePaint();
        for (int i = 0; i < count; ++i) {
            value = (float) dividePoint[i];
            // The first entry maps to y = 0, which the top border already covers.
            if (i == 0) continue;

            posY = (float) (chartHeight - (value - left) * 1.0);
            // y = H is excluded here, so only the three interior quarter lines are drawn.
            if(posY < chartHeight) {
                canvas.drawLine(0, posY, width - 1, posY, paint);
            }
        }
        if(holdings == null ||holdings.size() == 0) return;

        Paint descPaint = createTextPaintWithSize(10f, Paint.Align.CENTER);
        posY = chartHeight + DensityUtil.dpToPx(getContext(), 15);
        float posX = 0 + candleWidth / 2 + 1;
        for (int i = 0; i < this.visibleList.size(); ++i) {
            ShareHoldingBean.ShareHolding data = this.visibleList.get(i);
            // Flagged entries get a full-height vertical line in both bands and a date label
            // centred in the gap below the top band.
            if(data.isTime) {
                canvas.drawLine(posX, 0, posX, chartHeight, paint);
                String time = DateUtil.formatDate(data.getTimestamp().longValue());
                float wordWidth = ChartUtils.measureTextWidth(descPaint,time);
                float align = wordWidth/2;
                // The text is drawn centred, so it is clamped to the edges: with a 60px label at
                // posX 20, align stays 30 and the text starts at x = 0; near the right edge it
                // ends at width.
                if (posX - align < 0) {
                } else if(posX + align > width) {
                    align = width - align;
                } else {
                    align = posX;
                }
                canvas.drawText(time, align, posY, descPaint);
                canvas.drawLine(posX, lowerTop, posX, lowerBottom, paint);
            }
            posX += candleWidth + getCandleGap();
        }
    }

    public double[] calcFloatRatioRange(ArrayList<ShareHoldingBean.ShareHolding> items) {
        // Double.MIN_VALUE is the smallest positive double, so the running maximum starts just
        // above zero rather than at the most negative value.
        double maxValue = Double.MIN_VALUE;
        double minValue = Double.MAX_VALUE;
        double tmpMaxValue;
        double tmpMinValue;
        double[] range;

        for (ShareHoldingBean.ShareHolding data : items) {
            if (data == null) continue;
            if(data.getFloatSharesRatio() == null) continue;

            // Each non-null value widens the running max/min through RangeUtil; the range is then
            // passed through normalizeRange before it is returned.
            range = RangeUtil.extendRange(new Double[]{data.getFloatSharesRatio()}, maxValue, minValue);
            tmpMaxValue = range[0];
            tmpMinValue = range[1];
            maxValue = tmpMaxValue;
            minValue = tmpMinValue;
        }
        range = RangeUtil.normalizeRange(maxValue, minValue);
        return range;
    }

    public double[] calcCloseRange(ArrayList<ShareHoldingBean.ShareHolding> items) {
        double maxValue = Double.MIN_VALUE;
        double minValue = Double.MAX_VALUE;
        double tmpMaxValue;
        double tmpMinValue;
        double[] range;

        for (ShareHoldingBean.ShareHolding data : items) {
            if (data == null) continue;
            if(data.getClose() == null) continue;

            range = RangeUtil.extendRange(new Double[]{data.getClose()}, maxValue, minValue);
            tmpMaxValue = range[0];
            tmpMinValue = range[1];
            maxValue = tmpMaxValue;
            minValue = tmpMinValue;
        }
        range = RangeUtil.normalizeRange(maxValue, minValue);
        return range;
    }

    public double[] calcNetDealRange(ArrayList<ShareHoldingBean.ShareHolding> items) {
        double maxValue = Double.MIN_VALUE;
        double minValue = Double.MAX_VALUE;
        double tmpMaxValue;
        double tmpMinValue;
        double[] range;

        for (ShareHoldingBean.ShareHolding data : items) {
            if (data == null) continue;
            if(data.getNetDealShares() == null) continue;

            // Absolute values are used, so the range's first element is the largest magnitude,
            // which drawVolume mirrors to both sides of zero.
            range = RangeUtil.extendRange(new Double[]{Math.abs(data.getNetDealShares().doubleValue())}, maxValue, minValue);
            tmpMaxValue = range[0];
            tmpMinValue = range[1];
            maxValue = tmpMaxValue;
            minValue = tmpMinValue;
        }
        range = RangeUtil.normalizeRange(maxValue, minValue);
        return range;
    }


    public void updateSizes() {
        width = getWidth();
        height = getHeight();
        //流通股占比走势 线图
        chartHeight = DensityUtil.dpToPx(getContext(), 150);
        // 流通股增减  标尺
        volumeHeight = DensityUtil.dpToPx(getContext(), 50);
        gapHeight = DensityUtil.dpToPx(getContext(), 20);

        lowerTop = chartHeight + gapHeight;
        lowerBottom = lowerTop + volumeHeight;

        candleWidth = DensityUtil.dpToPx(getContext(), 9);
        // With width 1082 and candleWidth 27px, (1082 - 2)/(27 + 2) = 37.2, giving 37 slots.
        visibleCount = (int)((width - 2) / (candleWidth + candleGap));  // 最左边和边框预留两个px
        // The slot width is widened to fill the row exactly: (1080 - 37*2)/37 = 27.19px.
        candleWidth = (width - 2 - visibleCount * candleGap) / visibleCount;
    }

    private void updateVisibleList() {
        if (holdings == null || holdings.size() == 0) {
            visibleList.clear();
            return;
        }

        // Every tenth entry of the full list, counted from index 0, gets a date marker; the flags
        // are set on each draw and never cleared.
        for (int i = 0; i < holdings.size(); i ++) {
            if (i % 10 == 0) {
                holdings.get(i).isTime = true;
            }
        }

        clampRange();
        visibleList.clear();

        // Reading from startIndex upward while prepending puts the holding at endIndex in slot 0.
        for (int i = startIndex; i <= endIndex && i < holdings.size(); ++i) {
            ShareHoldingBean.ShareHolding data = holdings.get(i);
            if (data != null) visibleList.add(0, data);
        }
    }

    /**
     * The end index moves by distance and the window is rebuilt to visibleCount wide. For example,
     * with 37 slots, 100 items, endIndex 33 and distance 10, the new range is [7, 43]. The end is
     * bounded below by visibleCount - edgeCount and above by the last index.
     */
    public void scrollBy(int distance) {
        int _endIndex = endIndex + distance;
        if (_endIndex < visibleCount - edgeCount) {
            _endIndex = visibleCount - edgeCount;
        }
        if (_endIndex >= holdings.size()) {
            _endIndex = holdings.size() - 1;
        }
        int _startIndex = _endIndex - visibleCount + 1;
        if (_startIndex < 0) {
            _startIndex = 0;
        }
        // A window of one item or fewer leaves the range unchanged and skips the redraw.
        if (_startIndex >= _endIndex) {
            return;
        }
        setIndexRange(_startIndex, _endIndex);
        invalidate();
    }

    /**
     * 数据变少时重置区间，并将startIndex和endIndex限制在有效范围内
     */
    private void clampRange() {
        int size = holdings.size();
        // When the data shrank since the last draw, the window is reset to the default position.
        if(size < lastSize) {
            startIndex = 0;
            endIndex = 0;
        }
        // The first draw, or a draw after a reset, starts from slot 0 up to visibleCount -
        // edgeCount.
        if (endIndex == 0) {
            endIndex = visibleCount - edgeCount;
            startIndex = 0;
        }
        // Capping at size still allows endIndex == size; the loop in updateVisibleList also stops
        // at the last element.
        if (endIndex > size) {
            endIndex = size;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        lastSize = size;
    }

    public void drawBackground(Canvas canvas) {
        drawBorderLines(canvas);
        drawBorderRect(canvas);
    }

    public void drawBorderLines(Canvas canvas) {
        Paint paint = new Paint();
        // The colour comes from the first entry of the inherited typedArray.
        paint.setColor(getContext().getResources().getColor(typedArray.getResourceId(0, 0)));
        paint.setStrokeWidth(1f);
        float x1 = 1;
        // This works out to width - 1, keeping the right border inside the view.
        float x2 = width + 1 - 2;

        float y1 = 1;
        float y2 = chartHeight - 1;

        canvas.drawLine(x1, y1, x2, y1, paint);

        canvas.drawLine(x1, y1, x1, y2, paint);

        canvas.drawLine(x2, y2, x2, y1, paint);

        canvas.drawLine(x2, y2, x1, y2, paint);
    }


    public void drawBorderRect(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(typedArray.getResourceId(0, 0)));
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        float x1 = 1;
        float x2 = width + 1 - 2;
        // This is a stroke-only frame around the lower band, which drawVolume then fills with
        // bars.
        float y1 = lowerTop;
        float y2 = lowerBottom;
        canvas.drawRect(x1, y1, x2, y2, paint);
    }

    public float getCandleWidth() {
        return candleWidth;
    }

    public float getCandleGap() {
        return candleGap;
    }

    public void setIndexRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * 根据坐标返回指定index
     */
    public int getIndexByX(float x) {
        // Slots are assumed to start at x = 0. With a slot pitch of 29px, x = 29 gives index 0 and
        // x = 30 gives index 1.
        int index = (int) Math.ceil(x / (candleWidth + getCandleGap())) - 1;
        if (index < 0) {
            index = 0;
        }
        // An empty visibleList makes this return -1.
        if (index >= visibleList.size()) {
            index = visibleList.size() - 1;
        }
        return index;
    }

    public ShareHoldingBean.ShareHolding getHolding(int index) {
        // The index counts from the left of the screen, so 0 is the holding at endIndex, not the
        // first element of the data.
        return visibleList.get(index);
    }

    public float getCandleCenter(int index) {
        // For example, index 2 with width 27 and gap 2 gives 13.5 + 58 = 71.5.
        return candleWidth / 2 + index * (candleWidth + getCandleGap());
    }

    /**
     * 点击图表 显示的值。
     * @param x 触摸的点X 坐标
     * @param y 触摸的点Y 坐标
     * @return String 显示的值
     */
    public String getValueText(float x, float y) {
        // This inverts the ratio-line mapping: value = min + (chartHeight - y)/scaleY, so the top
        // edge reads max and the bottom edge reads min.
        if(y < chartHeight && y > 0) {// 触点在流通股占比线图区域。
            double[] range = calcFloatRatioRange(visibleList);
            double maxValue = range[0];
            double minValue = range[1];
            double valueRange = maxValue - minValue;
            valueRange = valueRange == 0 ? 1 : valueRange;
            float scaleY = (float) (chartHeight / valueRange);
            double value = (chartHeight - y) / scaleY;
            value = value + minValue;
            return NumberFormatter.formatPercentOrDash(value, 2);
        } else if(y > lowerTop && y < lowerBottom){// 触点在净流入量 标尺区域。
            double[] range = calcNetDealRange(visibleList);
            double maxValue = range[0];
            double scaleY = volumeHeight / (maxValue * 2);
            // 值
            double value = y - lowerTop;
            // This inverts the bar scale: lowerTop reads +max, the band middle reads 0 and
            // lowerBottom reads -max. With max 1000 and a 150px band, y = lowerTop + 75 gives 1000
            // - 75/0.075 = 0.
            value = maxValue - value / scaleY;
            return NumberFormatter.formatMoney(value);
        }
        // Touches on band edges, in the gap, or below the lower band yield null.
        return null;
    }

    /**
     * 根据Y坐标返回线图区域对应的价格
     * @param y 触摸点的Y坐标
     * @return String
     */
    public String getPriceLabel(float y) {
        if(y < chartHeight && y > 0) {
            double[] range = calcCloseRange(visibleList);
            double maxValue = range[0];
            double minValue = range[1];
            double valueRange = maxValue - minValue;
            valueRange = valueRange == 0 ? 1 : valueRange;
            // The value is computed with the same mapping as drawPriceLine, then rounded to the
            // quote's tick size.
            double mtg = quote.tickSize;
            float scaleY = (float) (chartHeight / valueRange);
            double value = (chartHeight - y) / scaleY;
            value += minValue;
            return PriceFormatter.formatByTickSize(mtg, value);
        }
        return null;
    }


}
