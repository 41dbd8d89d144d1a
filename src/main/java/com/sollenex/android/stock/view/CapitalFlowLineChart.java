/*
 * Draws an intraday line of each DataPoint's netFlow across a fixed trading-day axis, with a
 * border, grid lines, session time labels below the plot and value labels on the left. Every
 * onDraw first recomputes geometry in updateLayout, then paints in a fixed order. drawPriceLine
 * stores the data's min and max in fields that drawYLabels reads afterwards, so the line must be
 * drawn before the labels. The x spacing comes from the market of the StockQuote given to
 * setStock, not from how many points were supplied, so a partial day fills only the left part of
 * the width. setStock and setData do not redraw; refresh() does.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.base.util.FormatUtil;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.ChartFonts;
import com.sollenex.android.stockchart.util.StockChartUtil;
import com.sollenex.chart.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金，主力流入和流出的折线图
 */
public class CapitalFlowLineChart extends View {

  // 只是绘图基本的属性，不需要子类继承
  private int splitColor;
  private int textColor;
  private int textSize;

  private int lineColor;

  /**
   * Height of the strip below the plot that holds the time labels; reset to 20dp on every layout
   * pass.
   */
  private float textHeight;//底部时间轴的高度

  private float left;
  private float right;

  private float top;
  private float bottom;

  private float chartHeight;

  private float xStep = 0;//X轴上每个数据点的平均宽度

  private List<DataPoint> dataPoints;

  // y轴上对应的值
  private float minValue;
  private float maxValue;

  // y轴上值的范围=maxValue-minValue
  private float valueRange;
  // y轴上的值，每一单位对应多少物理像素
  private float valueScale;

  // y 轴等分的份数
  private int gridCount = 3;
  /**
   * Y positions of the interior horizontal grid lines, gridCount - 1 of them (two for the default
   * 3), rebuilt by computeGridLines on every layout.
   */
  private ArrayList<Float> gridYs;

  /**
   * Selects the market-specific point count, centre index and time labels; null falls back to the
   * A-share defaults.
   */
  private StockQuote stock;

  public static class DataPoint {
    public double netFlow;//主力净流入额
    public double price;
  }

  public CapitalFlowLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initStyle();
  }

  public CapitalFlowLineChart(Context context) {
    this(context, null);
  }

  public CapitalFlowLineChart(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initStyle() {
    splitColor = ResourceUtils.getThemeColor(R.attr.attr_chart_split_color, getContext().getTheme());
    textColor = ResourceUtils.getThemeColor(R.attr.attr_capital_flow_text, getContext().getTheme());
    lineColor = ResourceUtils.getColor(R.color.colorFF6D00);

    textSize = (int) ScreenUtil.dp2px(getContext(), 10F);
    ChartFonts.setFont(FontUtil.getChartFont(getContext()));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Must run first, because every draw step below reads the bounds, xStep and gridYs it sets.
    updateLayout();
    drawBorder(canvas);
    drawGrid(canvas);
    drawSplitTimes(canvas);//底部 9:30 11:30 15:00
    drawPriceLine(canvas);//绘制折线，maxValue minValue 是全程最大值最小值
    drawYLabels(canvas);//左上角 maxValue 和 左下角 minValue，以及辅助线对应的值
  }

  private void drawPriceLine(Canvas canvas) {
    float maxValue = getMax();
    float minValue = getMin();
    this.maxValue = maxValue;
    this.minValue = minValue;
    this.valueRange = this.maxValue - this.minValue;
    // Pixels per unit of netFlow; a flat series (range 0) gets 0, which puts every point on y =
    // chartHeight. Example: min -50, max 150 and chartHeight 200 give 1px per unit, so netFlow 50
    // maps to y = 200 - 1 * (50 - (-50)) = 100.
    this.valueScale = valueRange == 0 ? 0 : chartHeight / valueRange;

    // Skips drawing when min and max are both 0, which also covers null or empty data because
    // getMin and getMax return 0 then; the fields above are set first so drawYLabels still has
    // values.
    if (maxValue == minValue && maxValue == 0) {
      return;
    }

    if (dataPoints == null || dataPoints.size() <= 0) return;

    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    paint.setAntiAlias(true);
    float x = left;
    boolean moveTo = false;
    Path path = new Path();
    // Points are placed left to right, one xStep apart starting at left; the first point opens the
    // path with moveTo and each later one extends it with lineTo.
    for (int i = 0; i < dataPoints.size(); i++) {
      DataPoint dataPoint = dataPoints.get(i);
      float y = (float) (chartHeight - valueScale * (dataPoint.netFlow - this.minValue));
      if (path.isEmpty()) {
        path.moveTo(x, y);
        moveTo = true;
      } else if (!moveTo) {
        path.moveTo(x, y);
        moveTo = true;
      } else {
        path.lineTo(x, y);
      }
      x += xStep;
    }
    paint.setColor(lineColor);
    canvas.drawPath(path, paint);
  }

  private void drawYLabels(Canvas canvas) {
    Paint paint = createTextPaint(textSize, textColor);
    float height = ScreenUtil.getTextHeight(paint, "A");
    // Max goes at the top-left with its baseline one text height below top, and min at the
    // bottom-left with its baseline on bottom; null data prints 0 for both.
    canvas.drawText(dataPoints == null ? "0" : FormatUtil.formatNumber(maxValue, 2, true), left, top + height, paint);
    canvas.drawText(dataPoints == null ? "0" : FormatUtil.formatNumber(minValue, 2, true), left, bottom, paint);

    // Value step per grid band; the label on grid line i is maxValue minus (i + 1) steps, so
    // labels decrease from the top line downward.
    float val = StockChartUtil.getRange(maxValue, minValue) / gridCount;

    for (int i = 0; i < gridYs.size(); i++) {
      Float y = gridYs.get(i);
      String yValLabel = FormatUtil.formatNumber(maxValue - (i + 1) * val, 2, true);
      canvas.drawText(yValLabel, left, y, paint);
    }
  }

  private void drawBorder(Canvas canvas) {
    Paint paint = new Paint();
    paint.setColor(splitColor);
    paint.setStrokeWidth(1f);
    paint.setStyle(Paint.Style.STROKE);
    Rect rect = new Rect((int) left + 1, (int) top, (int) right - 1, (int) bottom);
    canvas.drawRect(rect, paint);
  }

  private void drawGrid(Canvas canvas) {
    Paint paint = new Paint();
    paint.setColor(splitColor);
    paint.setStrokeWidth(1f);
    paint.setStyle(Paint.Style.STROKE);

    for (Float y : gridYs) {
      canvas.drawLine(left, y, right, y, paint);
    }
    // X of the centre session time, from the index in getCenterTimeIndex (120 for A-shares); with
    // xStep 2 that is 240px.
    float kcAction = left + xStep * getCenterTimeIndex();
    canvas.drawLine(kcAction, 1, kcAction, bottom, paint);
    // Besides the centre line, one vertical line sits halfway between left (0) and the centre, and
    // one halfway between the centre and right.
    canvas.drawLine(kcAction - kcAction / 2, 1, kcAction - kcAction / 2, bottom, paint);
    canvas.drawLine(kcAction + (right - kcAction) / 2, 1, kcAction + (right - kcAction) / 2, bottom, paint);
  }

  private void drawSplitTimes(Canvas canvas) {
    float leftDate = left;
    float rightDate = right;

    Paint paint = new Paint();
    paint.setColor(textColor);
    paint.setAntiAlias(true);
    ChartFonts.applyFont(paint);
    paint.setTextSize(textSize);

    // Baseline that vertically centres the text in the strip below bottom: half the strip height
    // minus the midpoint of ascent and descent.
    float y = bottom + textHeight / 2f - (paint.descent() + paint.ascent()) / 2;
    // The centre label is centred under the centre grid line; the first and last labels are left-
    // and right-aligned to the edges so they stay inside the view.
    float centerDate = left + xStep * getCenterTimeIndex();
    String[] splitTimesText = getSplitTimesText();
    paint.setTextAlign(Paint.Align.LEFT);
    canvas.drawText(splitTimesText[0], leftDate, y, paint);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(splitTimesText[1], centerDate, y, paint);
    paint.setTextAlign(Paint.Align.RIGHT);
    canvas.drawText(splitTimesText[2], rightDate, y, paint);
  }

  private void updateLayout() {
    left = 0;
    right = getWidth();
    textHeight = ScreenUtil.dp2px(getContext(), 20F);
    top = 1;
    bottom = getHeight() - textHeight;
    chartHeight = bottom - top;
    // Width divided by (points per day - 1), so the last slot of a full day lands on the right
    // edge; e.g. 242 A-share points on a 482px view give 482 / 241 = 2px.
    xStep = (float) getWidth() / (getDayPointsCount() - 1);
    computeGridLines();
  }

  /**
   * Samples in a full trading day for the stock's market: 242 by default, 391 for US and 332 for
   * HK stocks.
   */
  private float getDayPointsCount() {
    float maxPointCount = 242; //默认 A 股
    if (stock != null) {
      int type = stock.type;
      if (StockChartUtil.isUsStock(type)) {
        maxPointCount = 391;
      } else if (StockChartUtil.isHkStock(type)) {
        maxPointCount = 332;
      }
    }
    return maxPointCount;
  }

  private int getCenterTimeIndex() {
    int centerTime = 120;
    if (stock != null) {
      int type = stock.getType();
      if (StockChartUtil.isUsStock(type)) {//美股的中间时间
        centerTime = 150;
      } else if (StockChartUtil.isHkStock(type)) {
        centerTime = 150;
      }
    }
    return centerTime;
  }

  /**
   * Three axis labels (open, midday, close) for the market; the centre text is drawn at
   * getCenterTimeIndex, so both tables must change together.
   */
  private String[] getSplitTimesText() {
    String leftDate = "9:30";
    String centerDate = "11:30/13:00";
    String rightDate = "15:00";
    if (stock != null) {
      int type = stock.getType();
      if (StockChartUtil.isUsStock(type)) {
        centerDate = "12:00";
        rightDate = "16:00";
      } else if (StockChartUtil.isHkStock(type)) {
        centerDate = "12:00/13:00";
        rightDate = "16:00";
      }
    }
    return new String[]{leftDate, centerDate, rightDate};
  }

  /**
   * 计算每一条辅助线的位置
   */
  private void computeGridLines() {
    // New list on each call; for a 300px plot with gridCount 3, yStep is 100 and lines sit at top
    // + 100 and top + 200, leaving the border to mark top and bottom.
    gridYs = new ArrayList<>();
    float yStep = (bottom - top) / gridCount;
    for (int i = 1; i < gridCount; i++) {
      gridYs.add(top + i * yStep);
    }
  }

  /**
   * 获取当前最小值
   */
  private float getMin() {
    // Minimum netFlow over all points, 0 when there is no data; getMax mirrors it for the maximum.
    float minVal = 0;
    if (dataPoints != null && dataPoints.size() > 0) {
      minVal = (float) dataPoints.get(0).netFlow;
      for (int i = 0; i < dataPoints.size(); i++) {
        float val = (float) dataPoints.get(i).netFlow;
        if (val < minVal) {
          minVal = val;
        }
      }
    }
    return minVal;
  }

  /**
   * 获取当前最大值
   */
  private float getMax() {
    float maxPrice = 0;
    if (dataPoints != null && dataPoints.size() > 0) {
      maxPrice = (float) dataPoints.get(0).netFlow;
      for (int i = 0; i < dataPoints.size(); i++) {
        float val = (float) dataPoints.get(i).netFlow;
        if (val > maxPrice) {
          maxPrice = val;
        }
      }
    }

    return maxPrice;
  }

  /**
   * The only redraw trigger here; call it after setData or setStock.
   */
  public void refresh() {
    invalidate();
  }

  private Paint createTextPaint(int textSize, int textColor) {
    Paint paint = new Paint();
    ChartFonts.applyFont(paint);
    paint.setAntiAlias(true);
    paint.setColor(textColor);
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setTextSize(textSize);
    return paint;
  }

  public void setStock(StockQuote stock) {
    this.stock = stock;
  }

  public void setData(List<DataPoint> dataPoints) {
    // Keeps the caller's list by reference, without copying or redrawing.
    this.dataPoints = dataPoints;
  }


}
