/*
 * Lists simulated trading markets and maps each one to a Chinese display name, a short currency
 * sign and a three-letter currency code through switches on the constant. getBitCoin turns a
 * currency-code suffix into a bitcoin market and falls back to the US-dollar one.
 */
package com.sollenex.android.trade.model;

public enum  SimulateMarket {
    ALL, CHA, SHB, SZB, HK, US, CLOSE_FUND, CURRENCY_FUND, THIRD_BOARD,
    BITCOIN_USD, BITCOIN_CNY, BITCOIN_EUR, BITCOIN_AUD, BITCOIN_GBP, BITCOIN_JPY;

    /**
     * Every constant has a case, so the empty default is reached only if a constant is added
     * without a label here.
     */
    public String marketName() {
        switch (this) {
            case ALL:
                return "全部";
            case CHA:
                return "A股";
            case SHB:
                return "沪B";
            case SZB:
                return "深B";
            case HK:
                return "港股";
            case US:
                return "美股";
            case CLOSE_FUND:
                return "场内基金";
            case CURRENCY_FUND:
                return "场外基金";
            case THIRD_BOARD:
                return "三板";
            case BITCOIN_USD:
                return "比特币美元";
            case BITCOIN_CNY:
                return "比特币人民币";
            case BITCOIN_EUR:
                return "比特币欧元";
            case BITCOIN_AUD:
                return "比特币澳元";
            case BITCOIN_GBP:
                return "比特币英镑";
            case BITCOIN_JPY:
                return "比特币日元";
            default:
                return "";
        }
    }

    /**
     * The bitcoin constants have no case here and fall to the default, so each gets the yuan sign,
     * including BITCOIN_USD, which currencySymbol maps to USD.
     */
    public String currencySign() {
        switch (this) {
            case ALL:
            case CHA:
            case CLOSE_FUND:
            case CURRENCY_FUND:
            case THIRD_BOARD:
                return "¥";
            // SHB pairs with the dollar sign and SZB with HK$, matching the codes that
            // currencySymbol gives them.
            case SHB:
            case US:
                return "$";
            case SZB:
            case HK:
                return "HK$";
            default:
                return "¥";
        }
    }

    public String currencySymbol() {
        switch (this) {
            case ALL:
            case CHA:
            case CLOSE_FUND:
            case CURRENCY_FUND:
            case THIRD_BOARD:
                return "CNY";
            case SHB:
            case US:
                return "USD";
            case SZB:
            case HK:
                return "HKD";
            case BITCOIN_USD:
                return "USD";
            case BITCOIN_CNY:
                return "CNY";
            case BITCOIN_EUR:
                return "EUR";
            case BITCOIN_AUD:
                return "AUD";
            case BITCOIN_GBP:
                return "GBP";
            case BITCOIN_JPY:
                return "JPY";
            default:
                return "CNY";
        }
    }

    /**
     * Builds the constant name from the code, so "GBP" gives BITCOIN_GBP. Matching is
     * case-sensitive, so "gbp" or an unknown code makes valueOf throw.
     */
    public static SimulateMarket getBitCoin(String code) {
        try {
            return valueOf("BITCOIN_" + code);
        } catch (Exception e) {
            return BITCOIN_USD;
        }
    }
}
