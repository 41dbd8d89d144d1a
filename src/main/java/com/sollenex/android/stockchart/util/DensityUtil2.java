package com.sollenex.android.stockchart.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TradeSessionType;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The chart module's helpers: dp and sp to pixels, price, volume and date texts, and tests on a
 * security's type code (0-10 US: 3 index; 11-29 Shanghai/Shenzhen: 12 index, 13 fund, 14 bond;
 * 30-40 Hong Kong: 31 index, 32 warrant, 33 ETF; from 1000 the app's own mutual funds).
 */
public class DensityUtil2 {

    // Pixels.

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float toPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Width and height of the text in pixels.
     */
    public static int[] measureTextSize(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return new int[]{rect.width(), rect.height()};
    }

    /**
     * Dims the window behind a popup: 1.0 clears it.
     */
    public static void setBackgroundAlpha(Activity activity, PopupWindow popup, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The top chart takes three parts and each of the auxNum charts below it one, after the
     * bottom padding and a gap above each auxiliary chart (20dp each).
     */
    public static float computeTopHeight(Context context, float viewHeight, int auxNum) {
        return unitHeight(context, viewHeight, auxNum) * 3;
    }

    public static float computeBottomHeight(Context context, float viewHeight, int auxNum) {
        return unitHeight(context, viewHeight, auxNum);
    }

    private static float unitHeight(Context context, float viewHeight, int auxNum) {
        float gap = dp2px(context, 20);
        return (viewHeight - gap - gap * auxNum) / (3 + auxNum);
    }

    // Numbers.

    public static String format(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }

    /**
     * A large number with 万 or 亿.
     */
    public static String format(double value) {
        return formatLargeNumber(value);
    }

    public static String formatValue(Double value) {
        return value == null ? "--" : new DecimalFormat("0.00").format(value);
    }

    private static int decimals(double tickSize) {
        int n = 2;
        if (tickSize > 0 && tickSize < 1) {
            n = Math.max(0, new java.math.BigDecimal(String.valueOf(tickSize)).stripTrailingZeros().scale());
        }
        return n;
    }

    private static DecimalFormat decimalFormat(int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString());
    }

    /**
     * Decimals from the tick size: 0.01 gives two, 0.001 three.
     */
    public static String formatPrice(double tickSize, double price) {
        return decimalFormat(decimals(tickSize)).format(price);
    }

    public static String formatPrice(double price) {
        return formatPrice(0.01, price);
    }

    public static String formatPriceWithTick(double tickSize, double price) {
        return formatPrice(tickSize, price);
    }

    public static String formatPlain(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * A change with its sign when asked: "+0.12".
     */
    public static String formatChange(double tickSize, double change, boolean withSign) {
        return (withSign && change > 0 ? "+" : "") + formatPrice(tickSize, change);
    }

    public static String formatPercent(double percent, int decimals) {
        return (percent > 0 ? "+" : "") + decimalFormat(decimals).format(percent) + "%";
    }

    /**
     * Prices of Hong Kong symbols (five digits) have three decimals, others two.
     */
    public static DecimalFormat getDecimalFormat(String symbol) {
        return symbol != null && symbol.matches("\\d{5}") ? new DecimalFormat("0.000") : new DecimalFormat("0.00");
    }

    /**
     * 万, 亿 and 万亿 with two decimals; below 10000 the number itself.
     */
    public static String formatLargeNumber(double value) {
        String[] units = {"", "万", "亿", "万亿"};
        double abs = Math.abs(value);
        int level = 0;
        while (abs >= 10000 && level < units.length - 1) {
            abs /= 10000;
            level++;
        }
        String text = (level == 0 && abs == Math.floor(abs) ? new DecimalFormat("0") : new DecimalFormat("0.00")).format(abs);
        return (value < 0 ? "-" : "") + text + units[level];
    }

    public static String formatLargeNumber(Double value) {
        return value == null ? "--" : formatLargeNumber(value.doubleValue());
    }

    public static String formatAmount(double amount) {
        return formatLargeNumber(amount);
    }

    public static String formatAmount(Double amount) {
        return formatLargeNumber(amount);
    }

    public static String formatVolume(double volume) {
        return formatLargeNumber(volume);
    }

    /**
     * In lots (手) where the market counts volume in lots.
     */
    public static String formatVolume(ChartStock stock, double volume) {
        if (countsVolumeInLots(stock.getType()) && stock.getLotSize() > 0) {
            volume = volume / stock.getLotSize();
        }
        return formatLargeNumber(volume);
    }

    public static String getVolumeUnit(int type) {
        return countsVolumeInLots(type) ? "手" : "股";
    }

    public static String formatHeldNum(double heldNum) {
        return formatLargeNumber(heldNum);
    }

    // Dates, in a market's time zone.

    public static String formatDate(String pattern, String timeZone, long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(timestamp));
    }

    public static String formatTime(String pattern, String timeZone, long timestamp) {
        return formatDate(pattern, timeZone, timestamp);
    }

    public static String formatTimestamp(String pattern, String timeZone, long timestamp) {
        return formatDate(pattern, timeZone == null ? "Asia/Shanghai" : timeZone, timestamp);
    }

    private static Calendar calendar(String timeZone, long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    public static boolean isSameDay(String timeZone, long t1, long t2) {
        return formatDate("yyyyMMdd", timeZone, t1).equals(formatDate("yyyyMMdd", timeZone, t2));
    }

    public static boolean isSameMonth(String timeZone, long t1, long t2) {
        return formatDate("yyyyMM", timeZone, t1).equals(formatDate("yyyyMM", timeZone, t2));
    }

    /**
     * The minute of the hour.
     */
    public static int getMinute(long timestamp) {
        return calendar(TimeZone.getDefault().getID(), timestamp).get(Calendar.MINUTE);
    }

    public static boolean isAtTime(long timestamp, int hour, int minute, String timeZone) {
        Calendar c = calendar(timeZone, timestamp);
        return c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) == minute;
    }

    public static boolean isTimeAt(long timestamp, int hour, int minute, String timeZone) {
        return isAtTime(timestamp, hour, minute, timeZone);
    }

    // Trade sessions (TradeSessionType): only the regular session has an average line; the
    // previous close is the baseline of the regular session and of the one before it.

    public static boolean shouldSkipAvgPrice(int session) {
        return session != TradeSessionType.HOURS_TRADING;
    }

    public static boolean needsBaseline(int session) {
        return session == TradeSessionType.HOURS_TRADING;
    }

    public static boolean needsBaselineAlt(int session) {
        return session == TradeSessionType.BEFORE_HOURS_TRADING;
    }

    // Kinds of securities, from the type code.

    private static boolean isUs(int type) {
        return type >= 0 && type <= 10;
    }

    private static boolean isCn(int type) {
        return type >= 11 && type <= 29;
    }

    private static boolean isHk(int type) {
        return type >= 30 && type <= 40;
    }

    public static boolean isIndex(int type) {
        return type == 3 || type == 12 || type == 31;
    }

    public static boolean isFund(int type) {
        return type == 13 || type == 33 || type >= 1000;
    }

    public static boolean isBond(int type) {
        return type == 14;
    }

    public static boolean isWarrant(int type) {
        return type == 32;
    }

    /**
     * The app's own mutual funds: no order book.
     */
    public static boolean isMutual(int type) {
        return type >= 1000;
    }

    /**
     * No type code of this build stands for HuShen300 beside the indexes, which isIndex takes.
     */
    public static boolean isHuShen300(int type) {
        return false;
    }

    /**
     * Shanghai/Shenzhen volumes are in lots (手) of the lot size.
     */
    public static boolean countsVolumeInLots(int type) {
        return isCn(type);
    }

    public static boolean quotesVolumeInLots(int type) {
        return countsVolumeInLots(type);
    }

    public static boolean isLotTradedType(int type) {
        return isCn(type);
    }

    /**
     * Hong Kong shares trade in board lots, so their book counts volume in lots too.
     */
    public static boolean isLotCountedType(int type) {
        return isHk(type);
    }

    public static boolean isLotSizeType(int type) {
        return countsVolumeInLots(type);
    }

    public static boolean isLotSizeUnit(int type) {
        return countsVolumeInLots(type);
    }

    /**
     * US quotes have one level of bids and asks; Shanghai/Shenzhen five and Hong Kong ten.
     */
    public static boolean isSingleLevelType(int type) {
        return isUs(type);
    }

    /**
     * Hong Kong levels show the count of orders beside the volume.
     */
    public static boolean showsOrderCount(int type) {
        return isHk(type);
    }

    /**
     * Trade details come for stocks of the three markets; Hong Kong ones need the level-2
     * privilege, or the vertical layout that it brings.
     */
    public static boolean isDetailSupported(int type, boolean fullMode) {
        if (isIndex(type) || isMutual(type)) {
            return false;
        }
        return !isHk(type) || fullMode;
    }

    public static boolean isShowAverage(int type) {
        return !isIndex(type);
    }

    public static boolean isPankouVisible(int type, boolean haveHkLevel2Privilege) {
        return !isMutual(type) && (!isHk(type) || haveHkLevel2Privilege);
    }

    public static boolean hasLevel2Privilege(int type, boolean haveHkLevel2Privilege) {
        return isPankouVisible(type, haveHkLevel2Privilege);
    }

    /**
     * The pre- and after-hours view has room for the order book when it shows the full session.
     */
    public static boolean shouldShowPankou(int type, boolean showFullSession) {
        return !isIndex(type) && !isMutual(type) && showFullSession;
    }

    public static boolean isValidStock(ChartStock stock) {
        return !stock.isIllegalType() && !stock.isSuspensionOrExit();
    }

    /**
     * Refreshing goes on while the stock trades.
     */
    public static boolean shouldRefresh(ChartStock stock) {
        return isValidStock(stock);
    }

    /**
     * Milliseconds until the stock's market opens today (9:30 in its own time zone), or 0 once it
     * has opened or on a weekend.
     */
    public static long getMillisToOpen(ChartStock stock) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(stock.getTimeZone()));
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return 0;
        }
        Calendar open = (Calendar) now.clone();
        open.set(Calendar.HOUR_OF_DAY, 9);
        open.set(Calendar.MINUTE, 30);
        open.set(Calendar.SECOND, 0);
        open.set(Calendar.MILLISECOND, 0);
        return Math.max(0, open.getTimeInMillis() - now.getTimeInMillis());
    }

}
