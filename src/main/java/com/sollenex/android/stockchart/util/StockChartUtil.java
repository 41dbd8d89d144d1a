package com.sollenex.android.stockchart.util;

public class StockChartUtil {

    public static boolean isUsStock(int type) {
        return type >= 0 && type <= 10;
    }

    public static boolean isHkStock(int type) {
        return type >= 30 && type <= 40;
    }

    /**
     * The span of the axis from min to max.
     */
    public static float getRange(float max, float min) {
        return max - min;
    }
}
