/*
 * Draws one bar per BarData around a horizontal zero axis at the middle of the plot, positive
 * values upward in the up colour and negative ones downward in the down colour, with the first and
 * last labels under the chart. Each onDraw recomputes the bounds, draws the border and zero line,
 * then either the bars and date labels or, with null or empty data, two 0 labels. drawBars calls
 * getMax first, which records the min and max values and their indices in fields. drawDashedLine
 * and drawValueLabel read those fields for each bar to mark only the extreme bars. Bar width and
 * spacing come from setBarWidth and setBarSpace, not from the view width.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FormatUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stockchart.util.ChartFonts;
import com.sollenex.chart.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CapitalHistoryBarChart extends View {

  /**
   * 只是绘图基本的属性，不需要子类继承
   */
  private int splitColor;
  private int textColor;
  private int dashColor;
  private int textSize;

  /**
   * Both start at 0 and are not derived from the view size, so callers must set them before bars
   * get any width.
   */
  private float barSpace;
  private float barWidth;
  private float sidePace;

  private float textHeight;//底部时间轴的高度

  private float left;
  private float right;

  private float top;
  private float bottom;

  private float chartHeight;
  /**
   * Y of the zero axis, half of chartHeight; since top is 0 this is the middle of the plot area.
   */
  private float zeroY;

  private List<BarData> data;


  /**
   * y 轴上对应的最小值和最大值
   */
  private double minValue;
  private double maxValue;
  /**
   * 最小值和最大值在数据中的下标
   */
  private int minIndex;
  /**
   * indexOf gives the first occurrence, so with repeated extremes only the first such bar is
   * marked; when all values are equal both indices are 0.
   */
  private int maxIndex;

  private StockColorScheme colorScheme;

  public CapitalHistoryBarChart(Context context) {
    this(context, null);
  }

  public CapitalHistoryBarChart(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CapitalHistoryBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initStyle();
  }

  private void initStyle() {
    splitColor = ResourceUtils.getThemeColor(R.attr.attr_chart_split_color, getContext().getTheme());
    textSize = (int) ScreenUtil.dp2px(getContext(), 11);
    textColor = ResourceUtils.getThemeColor(R.attr.attr_capital_flow_text, getContext().getTheme());
    dashColor = ResourceUtils.getThemeColor(R.attr.attr_fund_dash_line, getContext().getTheme());
    colorScheme = StockColorScheme.getInstance();
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    updateLayout();
    drawBorder(canvas);//主力资金柱状图的边框 和 x水平线
    drawContent(canvas);//底部日期 和 左侧最大值最小值
  }

  private void drawEmptyState(Canvas canvas) {
    // Placeholder for no data: a 0 at the top-left and another at the bottom-left of the plot.
    Paint paint = createTextPaint(textSize, textColor);
    paint.setTextAlign(Paint.Align.LEFT);
    float height = ScreenUtil.getTextHeight(paint, "0");
    canvas.drawText("0", 1, this.top + height, paint);
    canvas.drawText("0", 1, this.bottom, paint);
  }

  private void drawContent(Canvas canvas) {
    // Null or empty data takes the empty-state branch, which also keeps drawDateLabels and getMax
    // away from an empty list.
    if (data != null && data.size() > 0) {
      drawBars(canvas);
      drawDateLabels(canvas);
    } else {
      drawEmptyState(canvas);
    }
  }

  /*bar画图*/
  private void drawBars(Canvas canvas) {
    Paint barPaint = getBarPaint();
    // Also refreshes minValue, maxValue, minIndex and maxIndex, which the dashed-line and label
    // steps in the loop rely on, so it must run before the loop.
    double maxVal = getMax();
    // Pixels per unit, scaled so the largest absolute value spans exactly half the plot. Example:
    // chartHeight 200, zeroY 100, values {30, -50}: scale 100 / 50 = 2, so 30 gives top 40 and
    // bottom 100, and -50 gives top 100 and bottom 200.
    float maxBarHeight = maxVal == 0 ? 0F : (float) ((chartHeight / 2F) / maxVal);
    //正负值按同一比例，分别画在零轴上方和下方
    for (int i = 0; i < data.size(); i++) {
      double barValue = data.get(i).value;
      float top;
      float bottom;
      /*颜色区分*/
      if (barValue == 0) {
        // Zero bars are transparent; they still take the negative branch below and get the 1dp
        // stub, which stays invisible.
        barPaint.setColor(Color.TRANSPARENT);
      } else if (barValue > 0) {
        barPaint.setColor(colorScheme.getUpColor());
      } else if (barValue < 0) {
        barPaint.setColor(colorScheme.getDownColor());
      }
      /*获取bar的坐标*/
      float x = getBarX(i);
      float right = x + getBarWidth();
      if (barValue > 0) {
        bottom = zeroY;
        top = (float) (zeroY - maxBarHeight * barValue);
      } else {
        top = zeroY;
        bottom = (float) (zeroY + maxBarHeight * Math.abs(barValue));
      }
      //确保绘制 1dp 的最小长度
      if (bottom - top <= 1) {
        if (barValue > 0) {
          top = zeroY - ScreenUtil.dp2px(getContext(), 1);
        } else {
          bottom = zeroY + ScreenUtil.dp2px(getContext(), 1);
        }
      }

      canvas.drawRect(x, top, right, bottom, barPaint);

      //虚线的部分
      drawDashedLine(canvas, top, bottom, i);

      drawValueLabel(canvas, top, bottom, i, barValue);
    }
  }

  /**
   * 画虚线
   */
  private void drawDashedLine(Canvas canvas, float top, float bottom, int i) {
    // Only the extreme with the smaller magnitude gets a dashed line: if |min| > |max| it is the
    // max bar, lined at its top, and if |min| < |max| it is the min bar, lined at its bottom;
    // equal magnitudes draw none. Example: values {30, -80} draw a full-width line at the top of
    // the 30 bar.
    if (Math.abs(minValue) > Math.abs(maxValue) && i == maxIndex || Math.abs(minValue) < Math.abs(maxValue) && i == minIndex) {
      Paint dash = getDashedLinePaint();
      if (Math.abs(maxValue) > Math.abs(minValue)) {
        canvas.drawLine(left, bottom, right, bottom, dash);
      } else if (Math.abs(maxValue) < Math.abs(minValue)) {
        canvas.drawLine(left, top, right, top, dash);
      }
    }
  }

  private void drawValueLabel(Canvas canvas, float top, float bottom, int index, double barValue) {
    // Labels are drawn only for the min and max bars, at x = 1 near the left edge.
    if (index == minIndex || index == maxIndex) {
      Paint paint = createTextPaint(textSize, textColor);
      paint.setTextAlign(Paint.Align.LEFT);
      paint.setColor(textColor);
      String barValueStr = FormatUtil.formatNumber(barValue, 2, true);

      float height = ScreenUtil.getTextHeight(paint, "A");
      Rect bounds = new Rect();
      paint.getTextBounds(barValueStr, 0, barValueStr.length(), bounds);
      ChartFonts.applyFont(paint);
      paint.setTextSize(textSize);
      /*最小值和最大值不同号*/
      if (!(minValue > 0 && maxValue > 0 || maxValue < 0 && minValue < 0)) {
        if (index == minIndex) {
          canvas.drawText(barValueStr, 1, bottom, paint);
        } else if (index == maxIndex) {
          canvas.drawText(barValueStr, 1, top + height + (ScreenUtil.dp2px(getContext(), 1)), paint);
        }
        /*最小值和最大值同号*/
      } else if (minValue > 0 && maxValue > 0 || minValue < 0 && maxValue < 0) {
        // With matching signs only the larger-magnitude extreme is labelled; on a tie the
        // placement follows the sign, bottom for negatives and top for positives.
        if (Math.abs(minValue) > Math.abs(maxValue) && index == minIndex) {
          canvas.drawText(barValueStr, 1, bottom, paint);
        } else if (Math.abs(minValue) < Math.abs(maxValue) && index == maxIndex) {
          canvas.drawText(barValueStr, 1, top + height + (ScreenUtil.dp2px(getContext(), 1)), paint);
        } else if (Math.abs(minValue) == Math.abs(maxValue)) {
          if (minValue < 0 && maxValue < 0) {
            canvas.drawText(barValueStr, 1, bottom, paint);
          } else if (minValue > 0 && maxValue > 0) {
            canvas.drawText(barValueStr, 1, top + height + (ScreenUtil.dp2px(getContext(), 1)), paint);
          }
        }
      }
    }
  }

  /*底部首尾日期*/
  private void drawDateLabels(Canvas canvas) {
    float left = this.left;
    float right = this.right;

    Paint paint = new Paint();
    paint.setColor(textColor);
    paint.setAntiAlias(true);
    ChartFonts.applyFont(paint);
    paint.setTextSize(textSize);

    // Baseline that centres the text vertically in the strip below bottom.
    float y = bottom + textHeight / 2F - (paint.descent() + paint.ascent()) / 2;
    // The first label is left-aligned at the left edge and the last label right-aligned at the
    // right edge; nothing is drawn between them.
    String leftDate = this.data.get(0).label;
    String centerDate = this.data.get(this.data.size() - 1).label;

    paint.setTextAlign(Paint.Align.LEFT);
    canvas.drawText(leftDate, left, y, paint);
    paint.setTextAlign(Paint.Align.RIGHT);
    canvas.drawText(centerDate, right, y, paint);

  }

  private float getBarX(int index) {
    // Bars start at x = 0 with no margin; with barWidth 10 and barSpace 4, bar 2 starts at 28.
    return index * (barWidth + barSpace);
  }

  /*边框和零轴线*/
  private void drawBorder(Canvas canvas) {
    Paint paint = new Paint();
    paint.setColor(splitColor);
    paint.setStrokeWidth(1f);
    paint.setStyle(Paint.Style.STROKE);
    Rect rect = new Rect((int) left + 1, (int) top + (1), (int) right - 1, (int) bottom - (1));
    canvas.drawRect(rect, paint);
    canvas.drawLine(left, zeroY, right, zeroY, paint);
  }

  private void updateLayout() {

    float width = getWidth();
    float height = getHeight();
    textHeight = ScreenUtil.dp2px(getContext(), 20);
    this.left = 0;
    this.right = width;
    this.top = 0;
    this.bottom = height - textHeight;
    this.chartHeight = (this.bottom - this.top);
    // Putting the zero line at the vertical centre gives positive and negative bars equal room
    // whatever the signs of the data.
    this.zeroY = chartHeight / 2F;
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

  private Paint getBarPaint() {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    return paint;
  }

  private Paint getDashedLinePaint() {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(dashColor);
    paint.setStyle(Paint.Style.STROKE);
    // Dashes and gaps of 8px each.
    paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
    return paint;
  }

  /*获取最大最小值，和绝对值最大*/
  private double getMax() {
    // Needs non-empty data, since Collections.min and max throw NoSuchElementException on an empty
    // list; drawContent only calls drawBars when data has elements.
    double absMaxValue = 0;
    List<Double> yValue = new ArrayList<>();
    for (int i = 0; i < data.size(); i++) {
      yValue.add(data.get(i).value);
    }

    double min = Collections.min(yValue);
    double max = Collections.max(yValue);

    minIndex = yValue.indexOf(min);
    maxIndex = yValue.indexOf(max);
    minValue = min;
    maxValue = max;

    // Returns the larger absolute value, e.g. min -80 and max 30 give 80, which drawBars uses to
    // scale every bar.
    absMaxValue = Math.abs(min) > Math.abs(max) ? Math.abs(min) : Math.abs(max);
    return absMaxValue;
  }

  public float getBarSpace() {
    return barSpace;
  }

  public void setBarSpace(float barSpace) {
    this.barSpace = barSpace;
  }

  public float getBarWidth() {
    return barWidth;
  }

  public void setBarWidth(float barWidth) {
    this.barWidth = barWidth;
  }

  public float getBarSidePace() {
    return sidePace;
  }

  public void setBarSidePace(float barSidePace) {
    this.sidePace = barSidePace;
  }

  /**
   * 使用方法：data定义为需要传递的list（List<BarData> data = new ArrayList<>(); ）
   * data.add(new CapitalHistoryBarChart.BarData("02/06",6.0));
   * barChart.setData(data);
   */
  public void setData(List<BarData> data) {
    // setData does not redraw by itself; invalidate the view after changing the data.
    this.data = data;
  }

  public static class BarData {
    /**
     * Its sign picks the bar colour and direction; its magnitude sets the bar height.
     */
    private double value;
    private String label;

    public BarData(String label, double value) {
      this.value = value;
      this.label = label;
    }

  }
}
