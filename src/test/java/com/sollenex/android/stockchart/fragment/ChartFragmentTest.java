/*
 * Drives the small and big chart fragments inside Robolectric activities against the server
 * ProgramHost starts, and checks both the data they show and how they react to taps, drags and
 * long presses. Each test builds its fragment through show, which puts the stock, period and
 * direction into the arguments, installs a StockChartDataSource client and fixed indicator
 * settings, and commits the fragment. waitFor then polls until data has arrived before anything is
 * asserted. recordingBegins wraps the same data source to log the begin parameter of each quote
 * request, and LongHuChartFragmentTest reuses it.
 */
package com.sollenex.android.stockchart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockchart.api.RequestCallback;
import com.sollenex.android.stockchart.api.StockDataService;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stock.chart.StockChartDataSource;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chart fragments as the quote screen hosts them, fed by the stand-in server through the app's
 * chart data source.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    /**
     * Runs once before the first test, and every test in the class shares the resulting server.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Each call builds a fresh started activity and mounts the fragment in it, so tests never
     * share a host. A null period gives the intraday chart and "day" gives candles, as
     * smallChartDrawsIntradayLineAndKline shows.
     */
    private static <T extends BaseChartFragment> T show(T fragment, String period, int direction) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChartStock stock = new ChartStock("SH600000");
        stock.setType(11);
        // The last close of 10 matches the first intraday price and first open that the tests
        // expect.
        stock.setLastClose(10);
        Bundle args = new Bundle();
        args.putParcelable(BaseChartFragment.EXTRA_STOCK, stock);
        args.putString(BaseChartFragment.EXTRA_PERIOD, period);
        args.putInt(BaseChartFragment.EXTRA_DIRECTION, direction);
        // The arguments, client and settings getter are all set below while the fragment is still
        // detached, so they are in place before the commit attaches it.
        fragment.setArguments(args);
        // The lambda given to the data source always returns true.
        fragment.setClient(new StockChartDataSource(() -> true));
        // the host's indicator settings: the candle chart's and the intraday chart's
        KlineSetting kline = new KlineSetting();
        // MA first and BOLL second is the order tapOnCandleChartSwitchesTopIndicator relies on: MA
        // is shown at the start and BOLL after one tap.
        kline.setTopIndicatorList(indicators("MA", "BOLL"));
        kline.setBottomIndicatorList(indicators("成交量", "MACD", "KDJ", "RSI"));
        KlineTimeSharingSetting intraday = new KlineTimeSharingSetting();
        intraday.setBottomIndicatorList(indicators("成交量", "MACD"));
        // The getter hands out the same two setting objects on every call.
        fragment.setKlineConfigGetter(new BaseChartFragment.KlineSettingGetter() {
            public KlineSetting getKlineSetting() {
                return kline;
            }

            public KlineTimeSharingSetting getKlineTimeSharingSetting() {
                return intraday;
            }
        });
        // commitNow runs the transaction synchronously, so the fragment's views exist when show
        // returns and tests can reach them at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Makes one enabled item per key, in the given order, with the key used as both name and key.
     * Calling it with no keys gives an empty list.
     */
    private static List<IndicatorSettingItem> indicators(String... keys) {
        List<IndicatorSettingItem> items = new ArrayList<>();
        for (String key : keys) {
            IndicatorSettingItem item = new IndicatorSettingItem();
            item.setName(key);
            item.setKey(key);
            item.setEnable(true);
            items.add(item);
        }
        return items;
    }

    /**
     * The test fails if ProgramHost.waitUntil gives up before the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        assertTrue(ProgramHost.waitUntil(condition::getAsBoolean));
    }

    @Test
    public void smallChartDrawsIntradayLineAndKline() throws Exception {
        SmallChartFragment intraday = show(new SmallChartFragment(), null, BaseChartFragment.CHART_DIRECTION_VERTICAL);
        // The intraday view reports its count through getDataSize, while the candle view below is
        // checked through getData.
        waitFor(() -> intraday.stockChartView.getDataSize() > 0);
        assertEquals(10.0, intraday.stockChartView.getData().get(0).current, 1e-6);
        assertEquals(View.VISIBLE, intraday.stockChartView.getVisibility());

        SmallChartFragment kline = show(new SmallChartFragment(), "day", BaseChartFragment.CHART_DIRECTION_VERTICAL);
        // The null check comes first because getData can still be null before the first answer
        // lands.
        waitFor(() -> kline.klineChartView.getData() != null && kline.klineChartView.getData().size() > 0);
        assertEquals(10.0, kline.klineChartView.getData().get(0).open, 1e-6);
        assertEquals(View.VISIBLE, kline.klineChartView.getVisibility());
    }

    /** A stock without candles has an empty K-line in the usual shape; an unknown symbol's is an API error. */
    @Test
    public void klineOfStockWithoutCandlesIsEmptyAndOfUnknownSymbolAnError() throws Exception {
        // Successes are added as JsonElement and failures as Exception, in arrival order. Index 0
        // therefore holds the first symbol's answer and index 1 the second symbol's answer.
        List<Object> answers = new ArrayList<>();
        for (String symbol : List.of("SH600036", "SH999999")) {
            Map<String, String> params = new HashMap<>();
            params.put("symbol", symbol);
            params.put("period", "day");
            params.put("count", "-142");
            // A bare data source, with no fragment, is used so the raw JSON answer can be
            // inspected.
            new StockChartDataSource(() -> true).fetchQuoteJson(params, new RequestCallback<JsonElement>(symbol) {
                public void onSuccess(JsonElement result) {
                    answers.add(result);
                }

                public void onFailure(Exception exception) {
                    answers.add(exception);
                }
            });
            // Waiting inside the loop, first for 1 answer and then for 2, keeps the order fixed:
            // the second request is only sent after the first one has answered.
            waitFor(() -> answers.size() == (symbol.equals("SH600036") ? 1 : 2));
        }
        JsonObject empty = ((JsonElement) answers.get(0)).getAsJsonObject();
        // The empty answer still carries its 10 column names, even though item has no rows.
        assertEquals(10, empty.getAsJsonArray("column").size());
        assertEquals(0, empty.getAsJsonArray("item").size());
        // If the second answer were a success, this cast would throw and fail the test.
        assertEquals("22101", ((SNBFApiError) answers.get(1)).getErrorCode());
    }

    @Test
    public void bigChartSwitchesIndicator() throws Exception {
        BigChartFragment big = show(new BigChartFragment(), "day", BaseChartFragment.CHART_DIRECTION_HORIZONTAL);
        waitFor(() -> big.klineChartView.getData() != null && big.klineChartView.getData().size() > 0);
        // Each child of bottom_indicator_wrapper is a button tagged with its indicator. That tag
        // is what gets compared against the chart's bottom indicators.
        ViewGroup buttons = big.mContainerView.findViewById(R.id.bottom_indicator_wrapper);
        View second = buttons.getChildAt(1);
        assertTrue(!second.isSelected());
        second.performClick();
        // The click may post work to the main looper; idling the looper runs that work before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second.getTag(), big.klineChartView.getBottomIndicators().get(0));
        assertTrue(second.isSelected());
        assertTrue(!buttons.getChildAt(0).isSelected());
        // MACD(12,26,9) of the seed's closes: DIF of the last day, EMA12 - EMA26 from the first
        // close, 0.00855 kept to four places
        assertEquals(0.0086, big.klineChartView.getData().get(11).dif, 1e-9);
    }

    /** A tap inside the candle chart, off its labels, moves its overlay on to the next one (MA to BOLL). */
    @Test
    public void tapOnCandleChartSwitchesTopIndicator() throws Exception {
        SmallChartFragment small = show(new SmallChartFragment(), "day", BaseChartFragment.CHART_DIRECTION_VERTICAL);
        waitFor(() -> small.klineChartView.getData() != null && small.klineChartView.getData().size() > 0);
        assertEquals("MA", small.klineChartView.getTopIndicator());
        // a tap through the window halfway down the candle chart, once drawn
        View root = small.eventView.getRootView();
        // Drawing the whole root into a throwaway bitmap gives the chart its drawn sizes, so
        // getTopChartHeight is meaningful for the tap below.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        small.eventView.getLocationInWindow(at);
        // These are window coordinates: x is eventView's horizontal middle, and y is half the
        // candle area's height below eventView's top. For example, eventView at (0, 200) with a
        // top chart height of 300 gives y = 350.
        float x = at[0] + small.eventView.getWidth() / 2f;
        float y = at[1] + small.klineChartView.getTopChartHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP land at the same point 50 ms apart with no MOVE in between, so they read as
        // a tap rather than a drag or long press. Dispatching at the root sends them through the
        // window's own routing.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BOLL", small.klineChartView.getTopIndicator());
    }

    /** Each drag of the candles asks for older ones, also after an answer with none (the seed's oldest is shown). */
    @Test
    public void dragAfterEmptyLoadMoreAsksAgain() throws Exception {
        SmallChartFragment small = show(new SmallChartFragment(), "day", BaseChartFragment.CHART_DIRECTION_VERTICAL);
        waitFor(() -> small.klineChartView.getData() != null && small.klineChartView.getData().size() > 0);
        List<String> begins = new ArrayList<>();
        // The client is swapped only after the first load, so begins records only the requests
        // made by the drags.
        small.setClient(recordingBegins(begins));
        ProgramHost.drag(small.eventView, 100, 0);
        ProgramHost.drag(small.eventView, 100, 0);
        // Exactly two entries are expected: one per drag, with none left over from the initial
        // load.
        assertEquals(2, begins.size());
    }

    /**
     * A long press halfway down the intraday price chart (9.88 to 10.12 around the close of 10)
     * draws the cross line with 10.00 in its price label.
     */
    @Test
    public void crosshairShowsThePriceUnderTheFinger() throws Exception {
        SmallChartFragment small = show(new SmallChartFragment(), null, BaseChartFragment.CHART_DIRECTION_VERTICAL);
        waitFor(() -> small.stockChartView.getDataSize() > 0);
        // The decor view is drawn into this bitmap to lay out the charts, and the same bitmap
        // backs the recording canvas below.
        View root = small.getActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        float y = small.stockChartView.getTopChartHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // This is a DOWN with no UP, sent straight to eventView, so x = 60 is in eventView's own
        // coordinates rather than window coordinates.
        small.eventView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, y, 0));
        // Advancing the main looper by one second passes the platform's default long-press delay,
        // so the pending long press fires and the cross line is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<String> drawn = new ArrayList<>();
        // This canvas records each drawText string instead of painting it. Only the
        // drawText(String, float, float, Paint) overload is captured, so text drawn through other
        // overloads would not be seen.
        small.maskInfoView.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // On failure, the message lists every label that was drawn.
        assertTrue(drawn.toString(), drawn.contains("10.00"));
    }

    /** A type-27 stock of sybType "2" given before the view exists opens the view on the day candles. */
    @Test
    public void stockGivenBeforeTheViewOpensOnDayCandles() throws Exception {
        ChartStock stock = new ChartStock("SH600000");
        stock.setType(27);
        stock.sybType = "2";
        SmallChartFragment small = new SmallChartFragment();
        // The stock is given while the fragment is not yet added and has no view. show then adds
        // it with a null period, yet the wait below expects candles, not the intraday view.
        small.updateStock(stock, true);
        show(small, null, BaseChartFragment.CHART_DIRECTION_VERTICAL);
        waitFor(() -> small.klineChartView.getData() != null && small.klineChartView.getData().size() > 0);
        assertEquals(View.VISIBLE, small.klineChartView.getVisibility());
    }

    /** The app's own chart data source, which notes the "begin" of each K-line request (a load-more's). */
    static StockDataService recordingBegins(List<String> begins) {
        // Only fetchQuoteJson records anything; the other two methods forward unchanged. The begin
        // value is noted before forwarding, so it is logged even if the request fails, and a
        // request without begin adds null.
        StockChartDataSource source = new StockChartDataSource(() -> true);
        return new StockDataService() {
            public void fetchQuoteJson(Map<String, String> params, RequestCallback<JsonElement> callback) {
                begins.add(params.get("begin"));
                source.fetchQuoteJson(params, callback);
            }

            public void fetchStockJson(Map<String, String> params, RequestCallback<JsonElement> callback) {
                source.fetchStockJson(params, callback);
            }

            public void fetchTimeSharing(Map<String, String> params, RequestCallback<TimeSharingList> callback) {
                source.fetchTimeSharing(params, callback);
            }
        };
    }
}
