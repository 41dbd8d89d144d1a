package com.sollenex.android.base.util;

/**
 * Tells a trade position's market from its exchange code.
 */
public class StockMarketUtils {

    public static boolean isHkExchange(String exchange) {
        return "HK".equalsIgnoreCase(exchange) || "SEHK".equalsIgnoreCase(exchange);
    }

    public static boolean isUsExchange(String exchange) {
        return "US".equalsIgnoreCase(exchange) || "NASDAQ".equalsIgnoreCase(exchange)
                || "NYSE".equalsIgnoreCase(exchange) || "AMEX".equalsIgnoreCase(exchange);
    }
}
