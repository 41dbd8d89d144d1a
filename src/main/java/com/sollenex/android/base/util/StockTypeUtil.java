package com.sollenex.android.base.util;

/**
 * The stock type tests and market names of PriceFormatter, under the F10 screens' name.
 */
public class StockTypeUtil {

    public static boolean isHKStock(double type) {
        return PriceFormatter.isHKStock(type);
    }

    public static boolean isUSStock(double type) {
        return PriceFormatter.isUSStock(type);
    }

    public static boolean isCNStock(double type) {
        return PriceFormatter.isCNStock(type);
    }

    public static String getMarket(double type) {
        return PriceFormatter.getMarket(type);
    }

    public static String getTypeName(double type) {
        return PriceFormatter.getTypeName(type);
    }
}
