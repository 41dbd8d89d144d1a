/*
 * Sorts securities by numeric type code into markets and kinds, and maps market text and type
 * codes to the "cn", "hk" and "us" strings passed around the app. It also formats prices, changes
 * and volumes, scales finance report series to 万 or 亿, and copies fields between the quote, chart
 * and list models. Almost every predicate is built from isUs, isCn, isHk, isOcStock and
 * isIndexType, and the many one-line aliases only forward, so a range changed there reaches all of
 * them. Text goes through marketOfText before any market test, and prices go through decimals and
 * then NumberFormatter.formatFixed. The market-hours checks read the clock in each market's zone
 * on every call and keep no state.
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.F10ChartBean;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.IndustryPlateBean;
import com.sollenex.android.stock.model.PrePostQuotec;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.view.StockIndexQuoteView;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.trade.model.SimulatePosition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prices and the kinds of securities.
 *
 * <p>A security's type code tells its market and kind: 0-10 US (0 stock, 3 index, 6 option),
 * 11-29 Shanghai/Shenzhen (11 A share, 12 index, 13 fund, 14 bond), 30-40 Hong Kong (30 stock,
 * 31 index, 32 warrant, 33 ETF), 80-89 the OTC board, and from 1000 the app's own funds.
 *
 * <p>Prices are formatted to a precision: a tick size below 1 (0.01 gives two decimals, 0.001
 * three) or a count of decimals of 1 or more.
 */
public class PriceFormatter {

    /**
     * Exposes DateUtil's zone under this class. Nothing in this class reads it, because the
     * market-hours checks use their own named zones.
     */
    public static final TimeZone TIME_ZONE = DateUtil.timeZone;

    // Kinds of securities, from the type code.

    public static boolean isUs(double type) {
        // Type codes are doubles with inclusive bounds, so a code between ranges, such as 10.5,
        // belongs to no market.
        return type >= 0 && type <= 10;
    }

    public static boolean isCn(double type) {
        return type >= 11 && type <= 29;
    }

    public static boolean isHk(double type) {
        return type >= 30 && type <= 40;
    }

    /**
     * getMarket has no branch for 80-89, so these codes map to "cn" there.
     */
    public static boolean isOcStock(double type) {
        return type >= 80 && type <= 89;
    }

    public static boolean isIndexType(double type) {
        // Just one index code per market: 3 US, 12 Shanghai/Shenzhen, 31 Hong Kong. The OTC and
        // 1000+ ranges have none.
        return type == 3 || type == 12 || type == 31;
    }

    public static boolean isCnFund(double type) {
        return type == 13;
    }

    public static boolean isDjFundType(double type) {
        return type >= 1000;
    }

    public static boolean isFundType(double type) {
        // 33 is the Hong Kong ETF code, so this covers Shanghai/Shenzhen funds, Hong Kong ETFs and
        // every code from 1000 upward.
        return isCnFund(type) || type == 33 || isDjFundType(type);
    }

    public static boolean isBondType(double type) {
        return type == 14;
    }

    public static boolean isWarrant(double type) {
        return type == 32;
    }

    public static boolean isUsOption(double type) {
        return type == 6;
    }

    /**
     * Stocks and funds of the three markets: what portfolios, simulated trading and orders take.
     */
    public static boolean isSupportedType(double type) {
        // Accepts 0-40 minus 3, 12 and 31. US options (6), bonds (14) and warrants (32) pass,
        // while OTC codes (80-89) and 1000+ fund codes do not.
        return (isCn(type) || isHk(type) || isUs(type)) && !isIndexType(type);
    }

    /**
     * These aliases only forward, keeping the same inclusive ranges.
     */
    public static boolean isUsStock(double type) { return isUs(type); }
    public static boolean isUSStock(double type) { return isUs(type); }
    public static boolean isUsType(double type) { return isUs(type); }
    public static boolean isUSType(double type) { return isUs(type); }
    public static boolean isUsMarket(double type) { return isUs(type); }
    public static boolean isUS(double type) { return isUs(type); }
    public static boolean isHkStock(double type) { return isHk(type); }
    public static boolean isHKStock(double type) { return isHk(type); }
    public static boolean isHkType(double type) { return isHk(type); }
    public static boolean isHKType(double type) { return isHk(type); }
    public static boolean isHkMarket(double type) { return isHk(type); }
    public static boolean isHK(double type) { return isHk(type); }
    /**
     * Hong Kong stocks, warrants and ETFs: the Hong Kong types with an order book (its indexes have none).
     */
    public static boolean isHongKong(double type) { return isHk(type) && !isIndexType(type); }
    public static boolean isCnStock(double type) { return isCn(type); }
    public static boolean isCNStock(double type) { return isCn(type); }
    public static boolean isCnMarket(double type) { return isCn(type); }
    public static boolean isCN(double type) { return isCn(type); }
    public static boolean isHS(double type) { return isCn(type); }
    public static boolean isHSType(double type) { return isCn(type); }
    public static boolean isHsStock(double type) { return isCn(type); }
    public static boolean isHSStock(double type) { return isCn(type); }
    public static boolean isChinaA(double type) { return isCn(type); }
    public static boolean isShanghaiShenzhen(double type) { return isCn(type); }
    public static boolean isIndex(double type) { return isIndexType(type); }
    public static boolean isFundChartType(double type) { return isFundType(type); }
    public static boolean isSupportedMarket(double type) { return isSupportedType(type); }
    public static boolean isTradeSupportedType(double type) { return isSupportedType(type); }
    public static boolean isTradable(double type) { return isSupportedType(type); }
    public static boolean canTakeOrder(double type) { return isSupportedType(type); }
    public static boolean supportsTrade(double type) { return isSupportedType(type); }
    public static boolean supportsSimulation(double type) { return isSupportedType(type); }
    /**
     * A type of no market that the stock page shows (it shows indexes too).
     */
    public static boolean isExcludedType(double type) { return !isCn(type) && !isHk(type) && !isUs(type) && !isOcStock(type); }
    /**
     * Index codes are included, so 3 and 31 count as overseas.
     */
    public static boolean isOverseasType(double type) { return isHk(type) || isUs(type); }
    /**
     * For example 33 and 1000 count, while warrants (32) and US options (6) do not.
     */
    public static boolean isNonStockType(double type) { return isIndexType(type) || isFundType(type) || isBondType(type); }
    public static boolean isNonEquityType(double type) { return isNonStockType(type); }

    /**
     * Free users see Hong Kong and US quotes delayed; Shanghai/Shenzhen quotes are real time.
     */
    public static boolean isDelayedType(double type) { return isOverseasType(type); }
    public static boolean isDelayEligible(double type) { return isOverseasType(type); }
    /**
     * Only index codes are exempt. isDelayedType does not look at this and still returns true for
     * the index codes 3 and 31.
     */
    public static boolean isExemptFromDelay(double type) { return isIndexType(type); }
    /**
     * This is the plain negation of isDelayedType, so OTC codes, 1000+ codes and codes of no
     * market all count as real time.
     */
    public static boolean isRealtimeType(double type) { return !isDelayedType(type); }
    public static boolean isRealtimeFreeType(double type) { return isCn(type); }
    public static boolean isFreeQuoteType(double type) { return isCn(type); }

    /**
     * Level-2 quotes and broker queues are Hong Kong's.
     */
    public static boolean requiresPrivilege(double type) { return isHk(type); }
    public static boolean supportsBroker(double type) { return isHk(type); }
    /**
     * This is the negation of the Hong Kong test, so every other code, including codes of no
     * market, uses the default.
     */
    public static boolean usesDefaultInterval(double type) { return !isHk(type); }

    /**
     * Shanghai/Shenzhen and Hong Kong codes, indexes included, are lot sized. US codes are not.
     */
    public static boolean isLotSized(double type) { return isCn(type) || isHk(type); }
    /**
     * Supported codes minus funds: 13 and 33 drop out, while bonds (14) and warrants (32) stay.
     */
    public static boolean supportsExitRight(double type) { return isSupportedType(type) && !isFundType(type); }
    public static boolean isExitRightSupported(double type) { return supportsExitRight(type); }
    /**
     * True for every code except the three index codes, including codes of no market.
     */
    public static boolean showMoreInfo(double type) { return !isIndexType(type); }
    /**
     * Shanghai/Shenzhen, Hong Kong and US codes that are not index, fund or bond. isF10OldType is
     * the same set without Shanghai/Shenzhen.
     */
    public static boolean isF10FullType(double type) { return (isCn(type) || isOverseasType(type)) && !isNonStockType(type); }
    public static boolean isF10OldType(double type) { return isOverseasType(type) && !isNonStockType(type); }
    public static boolean isF10SimpleType(double type) { return isFundType(type) || isBondType(type); }
    public static boolean isBasicOrgTypeMarket(double type) { return isOverseasType(type); }

    /**
     * No type is traded before listing in this build.
     */
    public static boolean isPre(double type) { return false; }

    // Finance report kinds.

    public static boolean isIndustryReport(int reportType) {
        // Report kinds are plain int codes, and any other value is neither kind.
        return reportType == 1;
    }

    public static boolean isBusinessReport(int reportType) {
        return reportType == 2;
    }

    // Markets named by text: "cn", "hk", "us" in any case, a type code, an order's exchange type
    // ("SHEX", "SZEX", "HKEX"), or a symbol.

    private static String marketOfText(String text) {
        // Null or empty text is the only way to get "". Whitespace-only text passes this test and,
        // once trimmed, falls through to "us".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String lower = text.trim().toLowerCase(Locale.US);
        if (lower.equals("cn") || lower.equals("hk") || lower.equals("us")) {
            return lower;
        }
        // This runs before the numeric branch, so a five-digit code such as "00700" is a Hong Kong
        // symbol, not type code 700.
        if (lower.matches("\\d{5}") || lower.equals("hkex")) {
            return "hk";
        }
        // Any other plain number is read as a type code: "31" gives "hk" and "5" gives "us". A
        // six-digit symbol such as "600000" gives "cn", because getMarket falls back to "cn".
        if (lower.matches("-?\\d+(\\.\\d+)?")) {
            return getMarket(Double.parseDouble(lower));
        }
        // "SHEX", "SZEX" and symbols starting with SH or SZ give "cn". Every other text, such as a
        // ticker, is taken as US.
        return lower.startsWith("sh") || lower.startsWith("sz") ? "cn" : "us";
    }

    public static boolean isHkStock(String market) { return "hk".equals(marketOfText(market)); }
    public static boolean isHkType(String market) { return isHkStock(market); }
    public static boolean isUsMarket(String market) { return "us".equals(marketOfText(market)); }
    public static boolean isNonAShareMarket(String market) { return !"cn".equals(marketOfText(market)); }
    /**
     * marketOfText gives "" only for null or empty text, so this is false only for those.
     */
    public static boolean isSupportedType(String market) { return !marketOfText(market).isEmpty(); }
    public static boolean isTradable(String market) { return isSupportedType(market); }

    public static boolean isIndexQuote(String exchange, double type, String symbol) {
        return isIndexType(type);
    }

    public static boolean isBuyable(String exchange, double type, String symbol) {
        return isTradable(type);
    }

    /**
     * The app's own fund store sells its funds (the Dj fund types).
     */
    public static boolean checkDjBuyable(String exchange, double type, String symbol) {
        return isDjFundType(type);
    }

    /**
     * Hong Kong shares ordered through a Shanghai/Shenzhen broker (etype "HKEX") take their
     * figures from the broker's order condition, not from the quote.
     */
    public static boolean isOrderConditionEtype(String etype) {
        // An exact, case-sensitive match, unlike marketOfText, which also accepts lower-case
        // "hkex".
        return "HKEX".equals(etype);
    }

    /**
     * No etype of this build names a futures exchange.
     */
    public static boolean isFuturesType(String etype) {
        return false;
    }

    /**
     * "cn", "hk" or "us", as the API's paths and parameters take it.
     */
    public static String getMarket(double type) {
        // Anything not Hong Kong or US gives "cn", so OTC codes, 1000+ fund codes and codes
        // between ranges all map to "cn".
        return isHk(type) ? "hk" : isUs(type) ? "us" : "cn";
    }

    /**
     * Each of these returns getMarket's string unchanged.
     */
    public static String marketOf(double type) { return getMarket(type); }
    public static String getMarketCode(double type) { return getMarket(type); }
    public static String toMarketCode(double type) { return getMarket(type); }
    public static String toMarketType(double type) { return getMarket(type); }
    public static String toMarketParam(double type) { return getMarket(type); }
    public static String toApiMarket(double type) { return getMarket(type); }
    public static String toTypeString(double type) { return getMarket(type); }
    public static String getTypeName(double type) { return getMarket(type); }
    public static String getPriceType(double type) { return getMarket(type); }

    /**
     * The rank of a board list: 105 concepts, 106 regions, 107 industries.
     */
    public static int getRankType(String industryClass) {
        // The class codes are matched exactly and case-sensitively. Null or any unknown class
        // falls through to 107, industry.
        if ("AREA".equals(industryClass)) {
            return 106;
        }
        return "0003".equals(industryClass) || "0004".equals(industryClass) ? 105 : 107;
    }

    public static String getBoardType(String industryClass) {
        int rank = getRankType(industryClass);
        // Derived from getRankType, so the two methods cannot disagree: "AREA" gives 106 and then
        // "area".
        return rank == 106 ? "area" : rank == 105 ? "concept" : "industry";
    }

    /**
     * The name that the index bar holds for a US index symbol ("--" for another).
     */
    public static String getStockName(String symbol) {
        return StockIndexQuoteView.getIndexDisplayName(symbol);
    }

    /**
     * The currency that a symbol's prices are in.
     */
    public static class Currency {
        /**
         * The sign shown before a price: "HK$", "$" or "¥".
         */
        public final String unit;

        Currency(String unit) {
            this.unit = unit;
        }
    }

    public static Currency forSymbol(String symbol) {
        // The symbol goes through marketOfText, so "00700" gives HK$ and "SH600000" gives ¥. A
        // null or empty symbol, whose market is "", also gives ¥.
        String market = marketOfText(symbol);
        return new Currency("hk".equals(market) ? "HK$" : "us".equals(market) ? "$" : "¥");
    }

    // Market hours, weekdays in each market's own time.

    private static boolean isOpen(String zone, int[]... sessions) {
        // Read fresh on each call in the given zone, so the device's own zone does not affect the
        // answer.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        int day = now.get(Calendar.DAY_OF_WEEK);
        // Saturday and Sunday are the only closed days this check knows.
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return false;
        }
        // Minutes since local midnight, so 9:30 gives 9*60+30 = 570, the unit the sessions below
        // are written in.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (int[] session : sessions) {
            // Each session is half-open, so at 11:30 (minute 690) the first Shanghai session has
            // already closed.
            if (minutes >= session[0] && minutes < session[1]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCnMarketOpen() {
        // 570-690 and 780-900 are 9:30-11:30 and 13:00-15:00 Shanghai time.
        return isOpen("Asia/Shanghai", new int[]{570, 690}, new int[]{780, 900});
    }

    public static boolean isHkMarketOpen() {
        // 9:30-12:00 and 13:00-16:00 Hong Kong time.
        return isOpen("Asia/Hong_Kong", new int[]{570, 720}, new int[]{780, 960});
    }

    public static boolean isUsMarketOpen() {
        // A single session, 9:30-16:00 New York time. Time before or after it counts as closed.
        return isOpen("America/New_York", new int[]{570, 960});
    }

    public static boolean isCNTradingTime() { return isCnMarketOpen(); }
    public static boolean isHKTradingTime() { return isHkMarketOpen(); }
    public static boolean isUSTradingTime() { return isUsMarketOpen(); }
    /**
     * This and shouldPollQuotes look only at the Shanghai/Shenzhen sessions, unlike isMarketOpen
     * below.
     */
    public static boolean isTradingTime() { return isCnMarketOpen(); }
    public static boolean shouldPollQuotes() { return isCnMarketOpen(); }

    public static boolean isMarketOpen() {
        return isCnMarketOpen() || isHkMarketOpen() || isUsMarketOpen();
    }

    // Prices.

    private static int decimals(double precision) {
        // A value of 1 or more is a count of decimals and is truncated, so 2.7 gives 2.
        if (precision >= 1) {
            return (int) precision;
        }
        // Zero or a negative precision gives no decimals.
        if (precision <= 0) {
            return 0;
        }
        // For a tick size, this is the decimal scale of its shortest form: 0.01 gives 2, 0.005
        // gives 3, and 0.50 is read as 0.5 and gives 1.
        return Math.max(0, BigDecimal.valueOf(precision).stripTrailingZeros().scale());
    }

    public static String formatPrice(double precision, double value) {
        // For example, precision 0.01 with 3.14159 becomes formatFixed(3.14159, 2).
        return NumberFormatter.formatFixed(value, decimals(precision));
    }

    public static String formatPrice(double precision, Double value) {
        // A missing value shows as "--" rather than a number.
        return value == null ? "--" : formatPrice(precision, value.doubleValue());
    }

    /** A report's figure (value first) with the given number of decimals. */
    public static String formatPrice(Double value, int decimals) {
        // The int is widened into the precision argument. Being 1 or more, it counts decimals as
        // given, so 2 gives two decimals and 0 gives none.
        return formatPrice(decimals, value);
    }

    public static String formatPrice(double precision, String value) {
        return NumberUtils2.isNumber(value) ? formatPrice(precision, NumberUtils2.toDouble(value)) : "--";
    }

    /**
     * These aliases forward unchanged, and tick size and precision follow the rule in decimals.
     */
    public static String format(double precision, double value) { return formatPrice(precision, value); }
    public static String format(double precision, String value) { return formatPrice(precision, value); }
    public static String formatByTickSize(double tickSize, double value) { return formatPrice(tickSize, value); }
    public static String formatWithTickSize(double tickSize, double value) { return formatPrice(tickSize, value); }
    public static String formatTickSize(double tickSize, double value) { return formatPrice(tickSize, value); }
    public static String formatPriceFixed(double precision, double value) { return formatPrice(precision, value); }
    public static String formatNumber(double precision, double value) { return formatPrice(precision, value); }
    public static String formatValue(double precision, double value) { return formatPrice(precision, value); }
    public static String formatCurrentPrice(double tickSize, double value) { return formatPrice(tickSize, value); }
    public static String formatPriceWithTick(double tickSize, Double value) { return formatPrice(tickSize, value); }

    /**
     * A change with its sign: "+0.12", "-0.12", "0.00".
     */
    public static String formatChange(double precision, double value) {
        // Only a positive value gets "+" here. A negative value carries the minus from its own
        // formatted number.
        return (value > 0 ? "+" : "") + formatPrice(precision, value);
    }

    public static String formatSignedChange(double precision, double value) {
        return formatChange(precision, value);
    }

    /**
     * The value times ratio, two decimals: formatRatio(100, 0.1234) gives "12.34".
     */
    public static String formatRatio(double ratio, double value) {
        // The product is only formatted, not stored, so rounding to two decimals happens just
        // once, in formatFixed.
        return NumberFormatter.formatFixed(value * ratio, 2);
    }

    public static String formatLotSize(double lotSize, StockQuote quote) {
        // The lot size is shown with no decimals and the 股 suffix.
        return NumberFormatter.formatFixed(lotSize, 0) + "股";
    }

    public static String formatVolume(double volume, StockQuote quote) {
        // The volume is scaled by formatMoney rather than given a fixed decimal count, then gets
        // the 股 suffix.
        return NumberFormatter.formatMoney(volume) + "股";
    }

    public static String formatVolume(double volume, StockQuoteV4 quote) {
        return NumberFormatter.formatMoney(volume) + "股";
    }

    /**
     * The axis label of the bars' largest value, in 万 or 亿.
     */
    public static String formatKindle(F10ChartBean data, float max) {
        return FormatUtil.formatNumber(max, 2, true);
    }

    /**
     * The axis label of the line's largest value, a percentage.
     */
    public static String formatLine(F10ChartBean data, float max) {
        return NumberFormatter.formatFixed(max, 2);
    }

    // Finance report series, scaled to one unit for a chart: 万 or 亿 after the largest value.

    public static class Result {
        /**
         * The unit stays "" when nothing was scaled. The values keep the input's order and its
         * nulls.
         */
        public String unit = "";
        public List<Float> values = new ArrayList<>();

        public List<Float> getValues() {
            return values;
        }
    }

    private static double scaleOf(String unit) {
        // 亿 divides by 10^8 and 万 by 10^4. Any other unit, including "", divides by 1.
        return "亿".equals(unit) ? 1e8 : "万".equals(unit) ? 1e4 : 1;
    }

    public static Result toUnit(List<Float> values, String unit) {
        Result result = new Result();
        result.unit = unit;
        for (Float value : values) {
            // Nulls stay null, so gaps in a series keep their place. Division is done in double
            // and then narrowed to float.
            result.values.add(value == null ? null : (float) (value / scaleOf(unit)));
        }
        return result;
    }

    public static Result toRaw(List<Float> values) {
        // Starting at 0 means an empty or all-null list picks unit "".
        double max = 0;
        for (Float value : values) {
            if (value != null) {
                // Taking the absolute value lets a large loss pick the unit just as a gain would,
                // so -2.5e8 gives 亿.
                max = Math.max(max, Math.abs(value));
            }
        }
        // For example, a largest value of 250000 picks 万, and toUnit turns 250000 into 25.0.
        return toUnit(values, max >= 1e8 ? "亿" : max >= 1e4 ? "万" : "");
    }

    /**
     * As toRaw, with each value rounded to two decimals.
     */
    public static Result toDisplay(List<Float> values) {
        Result result = toRaw(values);
        for (int i = 0; i < result.values.size(); i++) {
            Float value = result.values.get(i);
            if (value != null) {
                // The value is rounded in hundredths, so 3.14159 becomes 314 and then 3.14.
                result.values.set(i, Math.round(value * 100) / 100f);
            }
        }
        return result;
    }

    public static Result formatValues(List<Float> values) {
        return toDisplay(values);
    }

    public static Result formatRatios(List<Float> values) {
        // Ratios are never rescaled, because unit "" divides by 1.
        return toUnit(values, "");
    }

    // Conversions between the quote models.

    /**
     * A quote field as a number, whether the model holds it as a number or as text.
     */
    private static double num(Object value) {
        // A null field becomes the text "null", which is not a number, so it gives 0 like any
        // other non-numeric text.
        return value instanceof Number ? ((Number) value).doubleValue() : NumberUtils2.toDouble(String.valueOf(value));
    }

    public static ChartStock toChartStock(StockQuote quote) {
        ChartStock stock = new ChartStock(quote.symbol);
        stock.setName(quote.name);
        stock.setType(quote.type);
        stock.setLastClose(num(quote.lastClose));
        stock.setCurrent(num(quote.current));
        // The chart model takes the percent as a float.
        stock.setPercent((float) num(quote.percent));
        stock.setVolume(num(quote.volume));
        stock.setHigh(num(quote.high));
        stock.setLow(num(quote.low));
        stock.setAmount(num(quote.amount));
        stock.setTickSize(num(quote.tickSize));
        stock.setLotSize(quote.lotSize);
        stock.setTime(quote.timestamp);
        // The time zone is copied only when the quote has a market. Otherwise it is left unset
        // here.
        if (quote.market != null) {
            stock.setTimeZone(quote.market.timeZone);
        }
        return stock;
    }

    public static ChartQuotec toChartQuote(StockQuote quote) {
        ChartQuotec quotec = new ChartQuotec();
        quotec.current = num(quote.current);
        quotec.change = num(quote.change);
        quotec.percent = num(quote.percent);
        quotec.volume = num(quote.volume);
        quotec.high = num(quote.high);
        quotec.low = num(quote.low);
        return quotec;
    }

    public static ChartQuotec toCurrentData(StockQuote quote) {
        return toChartQuote(quote);
    }

    private static double valueOf(Number number) {
        // Null fields of the pre/post quote become 0 instead of failing.
        return number == null ? 0 : number.doubleValue();
    }

    public static ChartQuotec toChartQuotec(PrePostQuotec quote) {
        ChartQuotec quotec = new ChartQuotec();
        quotec.current = valueOf(quote.current);
        quotec.change = valueOf(quote.change);
        quotec.percent = valueOf(quote.percent);
        quotec.volume = valueOf(quote.volume);
        quotec.high = valueOf(quote.high);
        quotec.low = valueOf(quote.low);
        return quotec;
    }

    public static IndustryItem toIndustryItem(IndustryPlateBean.IndustryPlate plate) {
        IndustryItem item = new IndustryItem();
        item.setIndCode(plate.getInd_code());
        item.setIndName(plate.getName());
        item.setIndClass(plate.getInd_class());
        item.setPercent(plate.getPercent());
        item.setInsuboutl(plate.getInsuboutl());
        item.setTopStockSymbol(plate.getTop_stock_symbol());
        item.setTopStockName(plate.getTop_stock_name());
        item.setTopStockPercent(plate.getTop_stock_percent());
        item.setTopStockCurrent(plate.getTop_stock_current());
        item.setRiseCount(plate.getRise_count());
        item.setFlatCount(plate.getFlat_count());
        item.setFallCount(plate.getFall_count());
        item.setTurnoverRate(plate.getTurnover_rate());
        item.setPercent5m(plate.getPercent5m());
        // getPercent5d feeds setPercentFive, while getPercent5m goes to setPercent5m above.
        item.setPercentFive(plate.getPercent5d());
        item.setVolumeRatio(plate.getVolume_ratio());
        return item;
    }

    public static ArrayList<StockQuote> toStockQuotes(List<Stock> stocks) {
        ArrayList<StockQuote> quotes = new ArrayList<>();
        for (Stock stock : stocks) {
            // Only symbol, name and type are copied, and the other fields keep the quote's
            // defaults.
            StockQuote quote = new StockQuote();
            quote.symbol = stock.getSymbol();
            quote.name = stock.getName();
            quote.type = stock.getType();
            quotes.add(quote);
        }
        return quotes;
    }

    /**
     * The stocks of a list of quotes (StockQuote, StockQuoteV4 or AHStockQuote), for the stock
     * pager.
     */
    public static ArrayList<Stock> toStockList(List<?> quotes) {
        ArrayList<Stock> stocks = new ArrayList<>();
        // Items of any other class are skipped, so the result can be shorter than the input.
        for (Object item : quotes) {
            if (item instanceof StockQuote) {
                StockQuote quote = (StockQuote) item;
                // Only StockQuote items carry their type over. The V4 and AH branches build a
                // Stock from name and symbol alone.
                Stock stock = new Stock(quote.name, quote.symbol);
                stock.setType(quote.type);
                stocks.add(stock);
            } else if (item instanceof StockQuoteV4) {
                stocks.add(new Stock(((StockQuoteV4) item).getName(), ((StockQuoteV4) item).getSymbol()));
            } else if (item instanceof AHStockQuote) {
                stocks.add(new Stock(((AHStockQuote) item).getName(), ((AHStockQuote) item).getSymbol()));
            }
        }
        return stocks;
    }

    public static ArrayList<Stock> getSymbols(List<SimulatePosition> positions) {
        ArrayList<Stock> stocks = new ArrayList<>();
        for (SimulatePosition position : positions) {
            // Copies name and symbol only, in position order.
            stocks.add(new Stock(position.getName(), position.getSymbol()));
        }
        return stocks;
    }
}
