/*
 * Computes {max, min} axis ranges for chart panes from time-sharing points or kline bars. Each
 * method seeds max and min with sentinels, folds each point's values in, mostly through
 * extendRange, then passes the pair to normalizeRange or normalizeRangeAlt, which turn an
 * untouched seed, as with an empty list or all-null values, into 0. The methods before peRange
 * seed max with Double.MIN_VALUE and use normalizeRange; peRange through balanceRange seed it with
 * -Double.MAX_VALUE and use normalizeRangeAlt. Index 0 of each result is the max, index 1 the min.
 */
package com.sollenex.android.stockchart.util;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;

import java.util.List;

public class RangeUtil {

  public static double[] timeSharingAmountRange(List<TimeSharing> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    for(TimeSharing timeSharing: list){
      // Points with a null amount are skipped, so a list with no amounts returns {0, 0}.
      if(timeSharing.amount==null) continue;
      if(timeSharing.amount>max) max = timeSharing.amount;
      if(timeSharing.amount<min) min = timeSharing.amount;
    }
    return normalizeRange(max, min);
  }

  public static double[] timeSharingVolumeRange(List<TimeSharing> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    for(TimeSharing timeSharing: list){
      if(timeSharing.volume==null) continue;
      // Volume is compared and stored through longValue, so any fractional part is dropped.
      if(timeSharing.volume.longValue()>max) max = timeSharing.volume.longValue();
      if(timeSharing.volume.longValue()<min) min = timeSharing.volume.longValue();
    }
    return normalizeRange(max, min);
  }

  /**
   * Every field from macdFields of a point with a MACD object is folded in; points whose macd is
   * null add nothing, and the KDJ and ratio methods below follow the same pattern.
   */
  public static double[] timeSharingMacdRange(List<TimeSharing> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(TimeSharing timeSharing: list){
      if(timeSharing.macd==null) continue;
      // extendRange returns a fresh pair built from the running max and min, so both are copied
      // back after each point.
      range = extendRange(timeSharing.macd.macdFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] timeSharingKdjRange(List<TimeSharing> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(TimeSharing timeSharing: list){
      if(timeSharing.kdj ==null) continue;
      range = extendRange(timeSharing.kdj.kdjFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] timeSharingRatioRange(List<TimeSharing> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(TimeSharing timeSharing: list){
      if(timeSharing.ratio ==null) continue;
      range = extendRange(timeSharing.ratio.qrFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  /**
   * Spans the price pane: current prices, plus avgPrice unless
   * DensityUtil2.shouldSkipAvgPrice(period) is true, plus lastClose when either baseline check on
   * period passes, plus the stock's high and low when non-zero. Example: currents from 10.2 to
   * 11.0 with lastClose 9.8 and a baseline check passing give {11.0, 9.8}.
   */
  public static float[] timeSharingRange(List<TimeSharing> list, int period, double lastClose, ChartStock chartStock, int hour) {

    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    for(TimeSharing timeSharing: list){
      if (timeSharing.current != null){
        if (timeSharing.current > max) {
          max = timeSharing.current;
        }
        if (timeSharing.current < min) {
          min = timeSharing.current;
        }
      }

      // Whether average prices count toward the range depends on period alone.
      if (!DensityUtil2.shouldSkipAvgPrice(period)) {
        if (timeSharing.avgPrice != null){
          if (timeSharing.avgPrice > max) {
            max = timeSharing.avgPrice;
          }
          if (timeSharing.avgPrice < min) {
            min = timeSharing.avgPrice;
          }
        }
      }
    }

    // Folding lastClose in keeps that level inside the range even when every current price lies on
    // one side of it.
    if (DensityUtil2.needsBaseline(period) || DensityUtil2.needsBaselineAlt(period)) {
      if (lastClose > max) {
        max = lastClose;
      }
      if (lastClose < min) {
        min = lastClose;
      }
    }
    if(chartStock!=null){
      // A high or low of 0 is ignored rather than pulling the range toward 0.
      if (chartStock.getHigh() != 0 && chartStock.getHigh() > max) {
        max = chartStock.getHigh();
      }
      if (chartStock.getLow() != 0 && chartStock.getLow() < min) {
        min = chartStock.getLow();
      }
    }
    // The pair is normalized as doubles first, then narrowed to float for the caller.
    double[] range = normalizeRange(max, min);
    return new float[]{(float) range[0], (float) range[1]};
  }

  /**
   * Always folds the bar's own kline fields; "MA" or "BOLL" also adds that overlay's fields, and
   * any other indicator, null included, adds nothing since equals is called on the literal.
   */
  public static double[] klineRange(List<KlineData> list, String indicator){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.klineFields(), max, min);
      max = range[0];
      min = range[1];
      if("MA".equals(indicator)){
        range = extendRange(klineData.maFields(), max, min);
        max = range[0];
        min = range[1];
      }else if("BOLL".equals(indicator)){
        range = extendRange(klineData.bollFields(), max, min);
        max = range[0];
        min = range[1];
      }
    }
    return normalizeRange(max, min);
  }

  public static double[] closeRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      // The single close value is wrapped in an array so extendRange can fold it like the
      // multi-field cases.
      range = extendRange(new Double[]{klineData.close}, max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] mavolRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.mavolFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] maAmountRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.maAmountFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] klineMacdRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.macdFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] klineKdjRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
        range = extendRange(klineData.kdjFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] rsiRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.rsiFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] wrRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.wrFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] biasRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.biasFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] cciRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.cciFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] psyRange(List<KlineData> list){
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.psyFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRange(max, min);
  }

  public static double[] peRange(List<KlineData> list){
    // Seeded with -Double.MAX_VALUE so that normalizeRangeAlt can recognise an untouched max and
    // reset it to 0.
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.peFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }

  public static double[] pbRange(List<KlineData> list){
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.pbFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }

  public static double[] psRange(List<KlineData> list){
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.psFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }

  public static double[] pcfRange(List<KlineData> list){
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.pcfFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }

  public static double[] marketCapRange(List<KlineData> list){
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(int i = 0; i < list.size(); i ++){
      range = extendRange(list.get(i).marketCapitalFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }

  public static double[] holdRatioCnRange(List<KlineData> list){
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.holdRatioCnFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }

  public static double[] holdRatioHkRange(List<KlineData> list){
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.holdRatioHkFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }

  public static double[] balanceRange(List<KlineData> list){
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    double[] range = new double[2];
    for(KlineData klineData: list){
      range = extendRange(klineData.balanceFields(), max, min);
      max = range[0];
      min = range[1];
    }
    return normalizeRangeAlt(max, min);
  }


  /**
   * Returns a new {max, min} array and leaves fields unchanged; null entries are skipped, and a
   * null array throws from the for-each. Example: {3.0, null, 1.0} with max 2 and min 2 gives
   * {3.0, 1.0}.
   */
  public static double[] extendRange(Double[] fields, double max, double min) {
    for (Double field : fields) {
      if (field == null) {
        continue;
      }

      if (field > max) {
        max = field;
      }
      if (field < min) {
        min = field;
      }
    }

    return new double[]{max, min};
  }

  /**
   * Resets either bound equal to Double.MIN_VALUE or Double.MAX_VALUE to 0, so an untouched seed
   * yields {0, 0}; any other value passes through.
   */
  public static double[] normalizeRange(double max, double min) {
    if (max == Double.MIN_VALUE || max == Double.MAX_VALUE) max = 0;
    if (min == Double.MAX_VALUE || min == Double.MIN_VALUE) min = 0;

    return new double[]{max, min};
  }

  /**
   * Resets only the seeds used by peRange and its siblings: -Double.MAX_VALUE for max and
   * Double.MAX_VALUE for min.
   */
  private static double[] normalizeRangeAlt(double max, double min) {
    if (max == -Double.MAX_VALUE) max = 0;
    if (min == Double.MAX_VALUE) min = 0;

    return new double[]{max, min};
  }

}
