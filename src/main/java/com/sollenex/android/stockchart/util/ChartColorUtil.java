/*
 * Colors a chart by the sign of a price change, using three colors read once from resources and a
 * rising-is-red flag taken from the "stock_color" preference.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sollenex.android.stockchart.R;

public class ChartColorUtil {

  private boolean redRising = false;
  private int greenColor;
  private int redColor;
  private int defaultColor;

  public ChartColorUtil(Context context) {
    greenColor = context.getResources().getColor(R.color.chart_green_color);
    redColor = context.getResources().getColor(R.color.chart_red_color);
    defaultColor = context.getResources().getColor(R.color.color_stock_default);
    String colorConfig = PreferenceManager.getDefaultSharedPreferences(context).getString("stock_color", "1");
    int colorKey = Integer.parseInt(colorConfig);
    // Only 1, which is also the default when the preference is unset, makes rises red; any other
    // number swaps the colors, and a non-numeric string makes parseInt throw here.
    redRising = (colorKey == 1);
  }

  public int getColorForChange(double change) {
    if (change > 0) {
      return redRising ? redColor : greenColor;
    } else if (change < 0) {
      return redRising ? greenColor : redColor;
    } else {
      return defaultColor;
    }
  }

}
