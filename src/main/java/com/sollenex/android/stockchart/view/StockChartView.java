/*
 * Draws a stock's time-sharing chart from a TimeSharingList. setData and setStock feed it,
 * setChartQuotec patches the last point, and each onDraw sets the price range, then draws the
 * price and average paths, one auxiliary chart per slot, and the labels. The x axis has
 * getPointCount() points: either a full session, counted from the stock type and tradeSessionType,
 * or just the data's own points. Values map linearly onto y between a range's max and min.
 * maxPrice and minPrice, set on each draw, are read back by priceAtY, and bottomIndicators names
 * the indicator of each auxiliary slot.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.model.TradeSessionType;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.RangeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The time-sharing chart: the price and average lines of one day ("1d") or five ("5d") over the
 * previous close, and below them the auxiliary charts (成交量, 成交额, MACD, KDJ, 量比). Point i of
 * the day's grid is at x = i * getPerWidth().
 */
public class StockChartView extends ChartView {

    private ChartStock stock;
    private List<TimeSharing> data = new ArrayList<>();
    private double lastClose;
    private KlineTimeSharingSetting klineSetting;
    private ArrayList<String> bottomIndicators = new ArrayList<>();
    private TimeSharingPointView pointView;
    /**
     * When true, the axis holds a full session's points even if fewer have data; when false, only
     * the data's points are spread over the width.
     */
    private boolean dayPeriod = true;

    // price range of the top chart, {max, min}
    private double maxPrice;
    /**
     * Both are set by updatePriceRange on each draw with data, and priceAtY reads them, so they
     * stay 0 until the first such draw.
     */
    private double minPrice;

    public StockChartView(Context context) {
        this(context, null);
    }

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stock is also handed to the point view if one is set; setPointView passes it the other
     * way, so these two calls may come in either order.
     */
    public void setStock(ChartStock stock) {
        this.stock = stock;
        if (pointView != null) {
            pointView.setChartStock(stock);
        }
    }

    /**
     * A null list or null items gives an empty chart and a previous close of 0, which makes
     * getLastClose fall back to the stock's. The items list is kept as it is, not copied.
     */
    public void setData(TimeSharingList list) {
        data = list == null || list.items == null ? new ArrayList<TimeSharing>() : list.items;
        lastClose = list == null ? 0 : list.lastClose;
    }

    /**
     * The latest quote moves the last point.
     */
    public void setChartQuotec(ChartQuotec quotec) {
        // No quote, a zero price or no data leaves the points alone; only a last point that
        // already has a price is changed, so an empty slot stays a gap.
        if (quotec == null || quotec.current == 0 || data.isEmpty()) {
            return;
        }
        TimeSharing last = data.get(data.size() - 1);
        if (last.current != null) {
            last.current = quotec.current;
            last.percent = quotec.percent;
            last.change = quotec.change;
        }
    }

    public void setKlineSetting(KlineTimeSharingSetting klineSetting) {
        this.klineSetting = klineSetting;
    }

    public KlineTimeSharingSetting getKlineSetting() {
        return klineSetting;
    }

    /**
     * pointView must not be null, because it is handed the stock at once.
     */
    public void setPointView(TimeSharingPointView pointView) {
        this.pointView = pointView;
        pointView.setChartStock(stock);
    }

    /**
     * One day on the axis.
     */
    public void showDayPeriod() {
        dayPeriod = true;
    }

    /**
     * Every point of the data on the axis: the five-day chart.
     */
    public void showTimeSharing() {
        // Only the "5d" period turns the day layout off; any other period keeps it.
        dayPeriod = !"5d".equals(getPeriod());
    }

    public void clear() {
        data = new ArrayList<>();
        lastClose = 0;
        invalidate();
    }

    /**
     * Drops the auxiliary chart of slot index; it is drawn again from the data on the next frame.
     */
    public void clearAux(int index) {
        // An empty name makes getIndicator fall back to 成交量 for that slot; an index past the list
        // is ignored.
        if (index < bottomIndicators.size()) {
            bottomIndicators.set(index, "");
        }
    }

    public void refresh() {
        invalidate();
    }

    public List<TimeSharing> getData() {
        return data;
    }

    public int getDataSize() {
        return data.size();
    }

    public TimeSharing getTimeSharingAt(int index) {
        return index < 0 || index >= data.size() ? null : data.get(index);
    }

    /**
     * Returns 0 both when the first point has a price and when no point has one, including empty
     * data.
     */
    public int getFirstNotNullIndex() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).current != null) {
                return i;
            }
        }
        return 0;
    }

    public double getLastClose() {
        // A previous close of 0 falls back to the stock's own, but only when there is a stock.
        return lastClose != 0 || stock == null ? lastClose : stock.getLastClose();
    }

    /**
     * Points of one day in the stock's market: Shanghai/Shenzhen 9:30-11:30 and 13:00-15:00, Hong
     * Kong 9:30-12:00 and 13:00-16:00, US 9:30-16:00, its pre-market 4:00-9:30 and after-hours
     * 16:00-20:00.
     */
    private int getPointsOfDay() {
        // A null stock counts as type 11, which is outside both ranges of StockChartUtil, so it
        // gets 241. Each count is the session's minutes plus one for the open: 240+1 here, Hong
        // Kong 150+180+1 = 331, US 390+1, pre-market 330+1, after-hours 240+1.
        int type = stock == null ? 11 : stock.getType();
        if (type >= 30 && type <= 40) {
            return 331;
        }
        if (type >= 0 && type <= 10) {
            if (tradeSessionType == TradeSessionType.BEFORE_HOURS_TRADING) {
                return 331;
            }
            return tradeSessionType == TradeSessionType.AFTER_HOURS_TRADING ? 241 : 391;
        }
        return 241;
    }

    /**
     * The session's open, the time at getCenterTimeIndex() and its close, as getPointsOfDay() counts them.
     */
    private String[] getSplitTimesText() {
        // Uses the same type and session cases as getPointsOfDay, with the same default for a null
        // stock.
        int type = stock == null ? 11 : stock.getType();
        if (type >= 30 && type <= 40) {
            return new String[]{"09:30", "12:00/13:00", "16:00"};
        }
        if (type >= 0 && type <= 10) {
            if (tradeSessionType == TradeSessionType.BEFORE_HOURS_TRADING) {
                return new String[]{"04:00", "06:30", "09:30"};
            }
            return tradeSessionType == TradeSessionType.AFTER_HOURS_TRADING
                    ? new String[]{"16:00", "18:00", "20:00"} : new String[]{"09:30", "12:00", "16:00"};
        }
        return new String[]{"09:30", "11:30/13:00", "15:00"};
    }

    /**
     * The point of the session's middle time: 11:30/13:00, 12:00/13:00, 12:00, 6:30 and 18:00 are 120, 150, 150, 150 and 120 minutes from the open.
     */
    private int getCenterTimeIndex() {
        int type = stock == null ? 11 : stock.getType();
        // Hong Kong, and US outside after-hours, put the middle at point 150; the rest, including
        // a null stock, put it at point 120.
        return type >= 30 && type <= 40 || type >= 0 && type <= 10 && tradeSessionType != TradeSessionType.AFTER_HOURS_TRADING ? 150 : 120;
    }

    private int getPointCount() {
        // The day layout never shrinks below the session but grows when the data has more points.
        // The other layout uses at least 2 points, so getPerWidth never divides by 0.
        return dayPeriod ? Math.max(getPointsOfDay(), data.size()) : Math.max(data.size(), 2);
    }

    public float getPerWidth() {
        // The spacing between neighbouring points is the width over count-1 gaps; for example, 241
        // points over 480px give 2px.
        return getChartWidth() / (getPointCount() - 1);
    }

    public float getXByIndex(int index) {
        return index * getPerWidth();
    }

    @Override
    public int findIndexAt(float x) {
        // Picks the nearest point: with 2px spacing, x = 5 gives round(2.5) = 3. The result is
        // clamped to the data, and empty data gives 0.
        int index = Math.round(x / getPerWidth());
        if (index >= data.size()) {
            index = data.size() - 1;
        }
        return index < 0 ? 0 : index;
    }

    public int getIndexAtX(float x) { return findIndexAt(x); }

    public int getIndexByX(float x) { return findIndexAt(x); }

    private float yOf(double value, double max, double min, float top, float bottom) {
        // A flat range puts every value on the middle line and keeps the division below from
        // dividing by 0.
        if (max == min) {
            return (top + bottom) / 2;
        }
        // A linear map with max at the top and min at the bottom: with max 11, min 9, top 0 and
        // bottom 100, the value 10 lands at y 50.
        return (float) (top + (max - value) / (max - min) * (bottom - top));
    }

    /**
     * The price at y in the top chart, or the value of the auxiliary chart under y.
     */
    public double priceAtY(float y) {
        // This is the inverse of yOf for the top chart, whose top is 0: with topChartHeight 100,
        // maxPrice 11 and minPrice 9, y 25 gives 10.5.
        if (y <= topChartHeight) {
            return maxPrice - y / topChartHeight * (maxPrice - minPrice);
        }
        int section = indexAtX(y);
        if (section == -1) {
            return 0;
        }
        // Uses the same range and section bounds that drawAux draws with, so the value matches
        // what is shown there.
        double[] range = auxRange(getIndicator(section));
        float top = sectionTops.get(section);
        float bottom = sectionBottoms.get(section);
        // Within the section, y at top gives the range's max and y at bottom gives its min, in a
        // straight line between them.
        return range[0] - (y - top) / (bottom - top) * (range[0] - range[1]);
    }

    @Override
    public int getMultiAuxNum() {
        // Simple mode always shows one auxiliary chart; otherwise the number of slots, at least 1,
        // is capped by the saved setting.
        if (simpleMode) {
            return 1;
        }
        return Math.min(Math.max(bottomIndicators.size(), 1), AlgorithmSettings.getInstance().loadMultiAuxNum(getContext()));
    }

    private String getIndicator(int section) {
        String indicator = section < bottomIndicators.size() ? bottomIndicators.get(section) : "";
        // Missing, null and empty slots all read as 成交量, the default chart.
        return indicator == null || indicator.length() == 0 ? "成交量" : indicator;
    }

    public void setBottomIndicators(ArrayList<String> indicators, boolean needSave) {
        // The caller's list itself is kept, so getStockIndicators later changes that same list.
        // With needSave, the list is also stored as JSON in the default shared preferences.
        this.bottomIndicators = indicators;
        if (needSave) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putString("key_kline_bottom_stock_indicators", new Gson().toJson(indicators)).apply();
        }
    }

    public void setStockIndicators(ArrayList<String> indicators, boolean needSave) {
        setBottomIndicators(indicators, needSave);
    }

    /**
     * Replaces slot index with the next indicator of the setting, wrapping to the first.
     */
    public ArrayList<String> getStockIndicators(int index) {
        // With no setting, an empty setting or a slot past the list, the slots are left as they
        // are.
        if (klineSetting == null || klineSetting.getBottomIndicatorList() == null
                || klineSetting.getBottomIndicatorList().isEmpty() || index >= bottomIndicators.size()) {
            return bottomIndicators;
        }
        List<String> list = klineSetting.getBottomIndicatorList();
        // indexOf gives -1 for a name that is not in the setting, so that slot moves to the first
        // name. For example, with the setting [成交量, MACD, KDJ] and slot KDJ, next is 3, which is
        // past the end, so the slot wraps to 成交量.
        int next = list.indexOf(bottomIndicators.get(index)) + 1;
        bottomIndicators.set(index, list.get(next >= list.size() ? 0 : next));
        return bottomIndicators;
    }

    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        ArrayList<String> titles = new ArrayList<>();
        // One title per visible slot: a longer list is cut short, and a shorter one is padded with
        // 成交量.
        for (int i = 0; i < getMultiAuxNum(); i++) {
            titles.add(getIndicator(i));
        }
        return titles;
    }

    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        // Gives the values of the last point, or null when there is no data.
        return data.isEmpty() ? null : getIndicatorValues(data.size() - 1, true);
    }

    @Override
    public ArrayList<CharSequence> getIndicatorValues(int index, Boolean isLast) {
        // An index outside the data gives null rather than a list.
        TimeSharing point = getTimeSharingAt(index);
        if (point == null) {
            return null;
        }
        ArrayList<CharSequence> values = new ArrayList<>();
        // Builds one text per visible slot, in slot order, with "--" where the point lacks that
        // indicator's field.
        for (int i = 0; i < getMultiAuxNum(); i++) {
            String indicator = getIndicator(i);
            String text;
            if ("成交额".equals(indicator)) {
                text = point.amount == null ? "--" : DensityUtil2.formatAmount(point.amount);
            } else if ("MACD".equals(indicator)) {
                text = point.macd == null ? "--" : "DIF:" + DensityUtil2.formatValue(point.macd.dif) + " DEA:"
                        + DensityUtil2.formatValue(point.macd.dea) + " MACD:" + DensityUtil2.formatValue(point.macd.macd);
            } else if ("KDJ".equals(indicator)) {
                text = point.kdj == null ? "--" : "K:" + DensityUtil2.formatValue(point.kdj.k) + " D:"
                        + DensityUtil2.formatValue(point.kdj.d) + " J:" + DensityUtil2.formatValue(point.kdj.j);
            } else if ("量比".equals(indicator)) {
                text = point.ratio == null ? "--" : DensityUtil2.formatValue(point.ratio.ratio);
            } else {
                // 成交量 and any unknown name show the volume, which needs the stock for its format
                // and unit.
                text = point.volume == null || stock == null ? "--"
                        : DensityUtil2.formatVolume(stock, point.volume) + DensityUtil2.getVolumeUnit(stock.getType());
            }
            values.add(text);
        }
        return values;
    }

    private double[] auxRange(String indicator) {
        // Each range is {max, min}. Volume and amount take 0 as their min, so their bars rise from
        // the section's bottom.
        switch (indicator) {
            case "成交额":
                return new double[]{RangeUtil.timeSharingAmountRange(data)[0], 0};
            case "MACD":
                return RangeUtil.timeSharingMacdRange(data);
            case "KDJ":
                return RangeUtil.timeSharingKdjRange(data);
            case "量比":
                return RangeUtil.timeSharingRatioRange(data);
            default:
                return new double[]{RangeUtil.timeSharingVolumeRange(data)[0], 0};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateLayout();
        drawChart(canvas);
        // Without a stock or data, only the base chart is drawn, so after clear() the chart stays
        // empty.
        if (stock == null || data.isEmpty()) {
            return;
        }
        // The price range must be set before the lines and labels are drawn, because both read
        // maxPrice and minPrice.
        updatePriceRange();
        drawPriceLines(canvas);
        // The loop is bounded by both the slot count and the bounds list, so a mismatch between
        // them never reads past sectionTops.
        for (int i = 0; i < multiAuxNum && i < sectionTops.size(); i++) {
            drawAux(canvas, i);
        }
        drawLabels(canvas);
        // The listener is told after each frame drawn with data, so it can read the new indicator
        // values.
        if (listener != null) {
            listener.onIndicatorUpdate();
        }
    }

    /**
     * The regular session's range is even around the previous close, so that the close is the
     * middle line.
     */
    private void updatePriceRange() {
        // RangeUtil's {max, min} is kept as it is outside the regular session, or when there is no
        // positive previous close.
        float[] range = RangeUtil.timeSharingRange(data, tradeSessionType, getLastClose(), stock, 0);
        maxPrice = range[0];
        minPrice = range[1];
        double close = getLastClose();
        if (tradeSessionType == TradeSessionType.HOURS_TRADING && close > 0) {
            // Example: a close of 10 and a range of 9.8 to 10.3 give a delta of 0.3, so the range
            // becomes 9.7 to 10.3.
            double delta = Math.max(Math.abs(maxPrice - close), Math.abs(close - minPrice));
            if (delta == 0) {
                // A flat day would give a zero range; 1% of the close keeps a band, for example
                // 9.9 to 10.1 around 10.
                delta = close * 0.01;
            }
            maxPrice = close + delta;
            minPrice = close - delta;
        }
    }

    private void drawPriceLines(Canvas canvas) {
        float per = getPerWidth();
        float bottom = topChartHeight;
        // the previous close
        Paint dash = getSplitDashLinePaint();
        // The dashed previous-close line, which updatePriceRange puts in the middle during the
        // regular session.
        float closeY = yOf(getLastClose(), maxPrice, minPrice, 0, bottom);
        canvas.drawLine(chartStartX, closeY, chartStartX + chartWidth, closeY, dash);

        Path pricePath = new Path();
        Path avgPath = new Path();
        boolean hasPrice = false;
        boolean hasAvg = false;
        float lastX = 0;
        float lastY = 0;
        // The average line is drawn only when the session does not skip it and the stock type
        // shows it.
        boolean showAvg = !DensityUtil2.shouldSkipAvgPrice(tradeSessionType) && DensityUtil2.isShowAverage(stock.getType());
        for (int i = 0; i < data.size(); i++) {
            TimeSharing point = data.get(i);
            float x = chartStartX + i * per;
            // Points without a price are skipped, so the path joins the nearest priced points
            // across the gap; the first priced point starts the path with moveTo.
            if (point.current != null) {
                float y = yOf(point.current, maxPrice, minPrice, 0, bottom);
                if (hasPrice) {
                    pricePath.lineTo(x, y);
                } else {
                    pricePath.moveTo(x, y);
                    hasPrice = true;
                }
                // Remembers the last priced point, where the point view is placed after the loop.
                lastX = x;
                lastY = y;
            }
            if (showAvg && point.avgPrice != null) {
                float y = yOf(point.avgPrice, maxPrice, minPrice, 0, bottom);
                if (hasAvg) {
                    avgPath.lineTo(x, y);
                } else {
                    avgPath.moveTo(x, y);
                    hasAvg = true;
                }
            }
        }
        canvas.drawPath(pricePath, getLinePaint(getResources().getColor(R.color.chart_line_color)));
        if (hasAvg) {
            canvas.drawPath(avgPath, getLinePaint(getResources().getColor(R.color.chart_average_color)));
        }
        // The point view moves only when some point had a price, and it moves to the newest such
        // point.
        if (pointView != null && hasPrice) {
            pointView.setMaxY(topChartHeight);
            pointView.updatePosition(lastX, lastY);
        }
    }

    private void drawAux(Canvas canvas, int section) {
        String indicator = getIndicator(section);
        double[] range = auxRange(indicator);
        float top = sectionTops.get(section);
        float bottom = sectionBottoms.get(section);
        float per = getPerWidth();
        // Bars are 60% of the point spacing but never thinner than 1px.
        float barWidth = Math.max(1, per * 0.6f);
        Paint bar = getPaint();
        if ("成交量".equals(indicator) || "成交额".equals(indicator)) {
            for (int i = 0; i < data.size(); i++) {
                TimeSharing point = data.get(i);
                Number value = "成交额".equals(indicator) ? point.amount : point.volume;
                if (value == null) {
                    continue;
                }
                // Each bar is coloured by its price against the previous point's price. The first
                // point, or a point after one with no price, is compared with the previous close;
                // a point with no price counts as no change.
                double prev = i == 0 ? getLastClose() : data.get(i - 1).current == null ? getLastClose() : data.get(i - 1).current;
                bar.setColor(getChangeColor(point.current == null ? 0 : point.current - prev));
                float x = chartStartX + i * per;
                // Bars run from the value's height down to the section's bottom, which is the
                // range's 0.
                canvas.drawRect(x - barWidth / 2, yOf(value.doubleValue(), range[0], range[1], top, bottom), x + barWidth / 2, bottom, bar);
            }
            return;
        }
        int[] colors = {R.color.chart_ma1_color, R.color.chart_ma2_color, R.color.chart_ma3_color};
        // MACD draws its first two fields as lines, KDJ draws three and 量比 draws one; line i takes
        // colour i.
        int lines = "MACD".equals(indicator) ? 2 : "KDJ".equals(indicator) ? 3 : 1;
        for (int line = 0; line < lines; line++) {
            Path path = new Path();
            boolean started = false;
            for (int i = 0; i < data.size(); i++) {
                Double[] fields = fieldsOf(data.get(i), indicator);
                // A point missing the indicator, or missing this line's field, is skipped, and the
                // line joins across it.
                if (fields == null || fields[line] == null) {
                    continue;
                }
                float x = chartStartX + i * per;
                float y = yOf(fields[line], range[0], range[1], top, bottom);
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            canvas.drawPath(path, getLinePaint(getResources().getColor(colors[line])));
        }
        if ("MACD".equals(indicator)) {
            // MACD bars start at the zero line and are coloured by the sign of the macd value.
            float zeroY = yOf(0, range[0], range[1], top, bottom);
            for (int i = 0; i < data.size(); i++) {
                TimeSharing point = data.get(i);
                if (point.macd == null || point.macd.macd == null) {
                    continue;
                }
                bar.setColor(getChangeColor(point.macd.macd));
                float x = chartStartX + i * per;
                canvas.drawLine(x, zeroY, x, yOf(point.macd.macd, range[0], range[1], top, bottom), bar);
            }
        }
    }

    private Double[] fieldsOf(TimeSharing point, String indicator) {
        if ("MACD".equals(indicator)) {
            return point.macd == null ? null : point.macd.macdFields();
        }
        if ("KDJ".equals(indicator)) {
            return point.kdj == null ? null : point.kdj.kdjFields();
        }
        // Anything other than MACD or KDJ reads the ratio fields; drawAux reaches this method only
        // for MACD, KDJ and 量比.
        return point.ratio == null ? null : point.ratio.qrFields();
    }

    /**
     * Highest and lowest price on the left with their change on the right, and the time axis.
     */
    private void drawLabels(Canvas canvas) {
        Paint left = createLabelPaint(Paint.Align.LEFT);
        Paint right = createLabelPaint(Paint.Align.RIGHT);
        // The text size serves as the baseline of the top labels, so they sit inside the chart.
        float textSize = left.getTextSize();
        double close = getLastClose();
        double tick = stock.getTickSize();
        // The highest and lowest prices are coloured by their change against the previous close.
        left.setColor(getChangeColor(maxPrice - close));
        canvas.drawText(DensityUtil2.formatPrice(tick, maxPrice), chartStartX + 2, textSize, left);
        left.setColor(getChangeColor(minPrice - close));
        canvas.drawText(DensityUtil2.formatPrice(tick, minPrice), chartStartX + 2, topChartHeight - 2, left);
        // The percents need a positive previous close to divide by: a close of 10 and a max of
        // 10.3 give 3%, shown with 2 decimals.
        if (close > 0) {
            right.setColor(getChangeColor(maxPrice - close));
            canvas.drawText(DensityUtil2.formatPercent((maxPrice - close) / close * 100, 2), chartStartX + chartWidth - 2, textSize, right);
            right.setColor(getChangeColor(minPrice - close));
            canvas.drawText(DensityUtil2.formatPercent((minPrice - close) / close * 100, 2), chartStartX + chartWidth - 2, topChartHeight - 2, right);
        }

        Paint axis = createLabelPaint(Paint.Align.LEFT);
        // The time labels sit one text height, plus 2px, below the chart's bottom.
        float axisY = chartBottomY + textSize + 2;
        if (dayPeriod) {
            // the session's times where they fall: its open at the left, its close at the right, the break or noon between
            String[] times = getSplitTimesText();
            // The open goes at the left edge, the middle time is centred on its point's x, and the
            // close goes at the right edge.
            canvas.drawText(times[0], chartStartX + 2, axisY, axis);
            axis.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(times[1], chartStartX + getCenterTimeIndex() * getPerWidth(), axisY, axis);
            axis.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(times[2], chartStartX + chartWidth - 2, axisY, axis);
        } else {
            float per = getPerWidth();
            for (int i = 0; i < data.size(); i++) {
                long time = data.get(i).timestamp;
                // In the five-day layout, a dashed line and an MM-dd date mark the first point and
                // each point that starts a new day in the stock's time zone.
                if (i == 0 || !DensityUtil2.isSameDay(stock.getTimeZone(), data.get(i - 1).timestamp, time)) {
                    float x = chartStartX + i * per;
                    canvas.drawLine(x, 0, x, topChartHeight, getSplitDashLinePaint());
                    canvas.drawText(DensityUtil2.formatDate("MM-dd", stock.getTimeZone(), time), x + 2, axisY, axis);
                }
            }
        }
    }

}
