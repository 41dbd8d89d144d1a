/*
 * Drives the stock detail screen and the screens it opens against the shared test server, which
 * starts once per class. Each test builds a Stock or StockQuote, starts the activity through
 * ProgramHost.run with an "extra_stock" extra, and waits on visible texts or view state before it
 * asserts. When a screen starts another, the test reads the recorded intent from the application's
 * shadow, and sometimes runs that intent as a real activity. Tests that add a trade account remove
 * it in finally, so the shared TradeAccountManager state does not carry into later tests. Four
 * recursive helpers search a view tree depth-first for a text or for the first view of a chart
 * type.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.stock.chart.QuoteFieldParser;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A seed stock's page shows its quote and the tabs of its type; picking day, week or month K draws that K-line. */
    @Test
    public void detailShowsQuoteTabsAndSwitchesPeriod() throws Exception {
        // The type is set explicitly because the expected tab set follows the stock's type.
        Stock stock = new Stock("浦发银行", "SH600000");
        stock.setType(11);
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", stock), 2000);
        List<String> texts = ProgramHost.visibleTexts(shown);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "10.12", "+1.20%", "资金", "简况", "财务", "2位星云用户关注")));
        // The absent "讨论" tab shows the tab row is the set for this type, not a superset.
        assertFalse(texts.contains("讨论"));

        ((View) find(shown.getWindow().getDecorView(), "日K").getParent()).performClick();
        // The wait covers both the period switch and the data load. getData is checked for null
        // first because the chart can switch period before its candles arrive.
        ProgramHost.waitUntil(() -> "day".equals(shown.getPeriod()) && kline(shown.getWindow().getDecorView()).getData() != null
                && kline(shown.getWindow().getDecorView()).getData().size() == 12);
        assertEquals("day", shown.getPeriod());
        KlineChartView kline = kline(shown.getWindow().getDecorView());
        assertEquals(View.VISIBLE, kline.getVisibility());
        assertEquals(12, kline.getData().size());

        // the server makes week and month candles from the day candles (5 to 16 December)
        ProgramHost.clickText(shown, "周K");
        // No waitUntil comes before these asserts, so they depend on clickText returning after the
        // chart holds the grouped candles.
        assertEquals(3, kline(shown.getWindow().getDecorView()).getData().size());
        ProgramHost.clickText(shown, "月K");
        assertEquals(1, kline(shown.getWindow().getDecorView()).getData().size());
    }

    /** The followers line, once scrolled up into the window, opens the stock's followers. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followersLineOpensFollowers() throws Exception {
        // This test runs in Robolectric's native graphics mode, as do the other tests that drag
        // the page before a tap.
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 2000);
        View followers = shown.findViewById(R.id.followers_container);
        // The wait requires a laid-out, nonzero height. A tap on an unmeasured or hidden container
        // would hit nothing.
        ProgramHost.waitUntil(() -> followers.isShown() && followers.getHeight() > 0);
        // a drag up brings the followers line into the window
        ProgramHost.drag(shown.findViewById(R.id.main_content), -150);
        ProgramHost.tap(followers);
        // The application shadow records started intents rather than launching them, so the next
        // one is the intent the tap produced.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockFollowersActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SH600000", opened.getStringExtra("extra_symbol"));
    }

    /** Full screen on the small chart opens the landscape chart: the K-line fills it, its settings open, "不复权" switches. */
    @Test
    public void fullScreenOpensLandscapeChart() throws Exception {
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 2000);
        // Day K is picked first so the full-screen intent carries "day" under
        // "extra.chart_period".
        ProgramHost.clickText(shown, "日K");
        shown.findViewById(R.id.float_btn_full_screen).performClick();
        Intent big = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockBigChartActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("day", big.getStringExtra("extra.chart_period"));

        // The recorded intent is run as a real activity, so the landscape chart loads its own
        // data.
        StockBigChartActivity chart = (StockBigChartActivity) ProgramHost.run(big, 3000);
        KlineChartView kline = kline(chart.getWindow().getDecorView());
        // Taller than half the decor view means the K-line takes most of the landscape screen
        // rather than a small strip.
        assertTrue(kline.getHeight() > chart.getWindow().getDecorView().getHeight() / 2);
        assertEquals(12, kline.getData().size());
        ProgramHost.clickText(chart, "不复权");
        assertTrue(chart.findViewById(R.id.kline_type_normal).isSelected());
        // 60-minute candles, which the server makes from the day's points a minute
        chart.findViewById(R.id.periodContainerView).findViewWithTag("more").performClick();
        View sixty = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "60分");
        sixty.performClick();
        // The wait ends once four candles are present, the count the server builds from the day's
        // minute points.
        ProgramHost.waitUntil(() -> kline(chart.getWindow().getDecorView()).getData().size() == 4);
        assertEquals(4, kline(chart.getWindow().getDecorView()).getData().size());
        View config = chart.findViewById(R.id.kline_config_btn);
        // The settings button must have a laid-out size before the click; the click is expected to
        // start KLineSettingActivity.
        assertTrue(config.getWidth() > 0 && config.getHeight() > 0);
        config.performClick();
        assertEquals(KLineSettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page's trade item runs a signed-out broker's sign-in before any order, which refuses a wrong trade password. */
    @Test
    public void tradeItemAsksBrokerSignIn() throws Exception {
        // The parsed account holds only aid, tid and a broker name. It is added to the shared
        // manager and removed in finally, so a failed assertion cannot leave it bound for later
        // tests.
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Broker One\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        try {
            StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                    StockDetailActivity.class).putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 2000);
            View menu = shown.findViewById(R.id.floating_action_view);
            View label = find(menu, shown.getString(R.string.stock_detail_menu_trade));
            // the label shows whole under its icon
            assertTrue(label.getTop() >= 0 && label.getBottom() <= ((View) label.getParent()).getHeight());
            ((View) label.getParent()).performClick();
            // Idling the main looper runs the posted work, so the sign-in dialog exists before
            // getLatestDialog reads it.
            shadowOf(Looper.getMainLooper()).idle();

            Dialog signIn = ShadowDialog.getLatestDialog();
            ((EditText) signIn.findViewById(R.id.password)).setText("123456");
            ((CommonDialog) signIn).getRightButton().performClick();
            // The test waits for any toast, then checks that its text is the broker-unavailable
            // string.
            ProgramHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(shown.getString(R.string.trade_broker_auth_unavailable), ShadowToast.getTextOfLatestToast());
        } finally {
            TradeAccountManager.removeAccount(bound);
        }
    }

    /** A US stock after its close shows its post-market quote under the day's. */
    @Test
    public void usStockShowsItsPostMarketQuote() throws Exception {
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", new Stock("Apple", "AAPL")), 2000);
        List<String> texts = ProgramHost.visibleTexts(shown);
        // No type is set on AAPL, so the page must work out by itself that it is a US stock with a
        // post-market row.
        assertTrue(texts.toString(), texts.containsAll(List.of("盘后", "19:00:00 美东时间", "194.90", "-0.40", "-0.20%")));
        // closed, the row is one line
        assertTrue(shown.findViewById(R.id.stock_per_post_view).getHeight() < 2 * shown.findViewById(R.id.us_hours_type).getHeight());
    }

    /** An HK index's page shows its quote (its quote fields have a layout). */
    @Test
    public void hkIndexPageShowsItsQuote() throws Exception {
        Stock index = new Stock("恒生指数", "HKHSI");
        index.setType(31);
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", index), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(shown).contains("19850.40"));
        assertTrue(ProgramHost.visibleTexts(shown).toString(), ProgramHost.visibleTexts(shown).containsAll(List.of("恒生指数", "19850.40")));
    }

    /** A stock whose quote holds its P/E as a whole number shows it in the full quote fields with two decimals. */
    @Test
    public void wholeNumberPeShowsInQuoteFields() throws Exception {
        // No activity is started. The quote is built directly, with raw JSON in _originalJson
        // holding pe_ttm as the whole number 12, which should come out as "12.00".
        StockQuote quote = new StockQuote("SH600000", "浦发银行", 11);
        quote._originalJson = "{\"pe_ttm\":12}";
        List<QuoteFieldParser.FieldItem> items = new QuoteFieldParser(null).buildItems(quote, false);
        // get() throws if no item has the key pe_ttm, so a missing field fails the test as well as
        // a wrong format.
        assertEquals("12.00", items.stream().filter(item -> "pe_ttm".equals(item.key)).findFirst().get().value);
    }

    /** The opened index bar shows its whole chart in the window, and a tap on its chart opens the index's page. */
    @Test
    public void indexBarChartOpensTheIndex() throws Exception {
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 500);
        // The index bar's "上证指数" text may arrive after the page appears, so the test waits for it
        // before clicking it to open the bar.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(shown).contains("上证指数"));
        ProgramHost.clickText(shown, "上证指数");
        View chart = shown.findViewById(R.id.trade_stock_quote_index_chart);
        // stockChart returns null until the chart is inflated inside the container, so null and
        // zero height are both waited out.
        ProgramHost.waitUntil(() -> stockChart(chart) != null && stockChart(chart).getHeight() > 0);
        int[] at = new int[2];
        stockChart(chart).getLocationInWindow(at);
        // at[1] is the chart's top in window coordinates. Top plus height within the decor height
        // means the whole chart fits in the window.
        assertTrue(at[1] + stockChart(chart).getHeight() <= shown.getWindow().getDecorView().getHeight());

        // The tap goes straight to the EventView inside the chart: a down, then an up 50 ms later
        // at the same point (50, 50), with no movement.
        View events = eventView(chart);
        long now = SystemClock.uptimeMillis();
        events.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        events.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        Intent index = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        List<Stock> stocks = index.getParcelableArrayListExtra("extra_stock_list");
        // The index page gets a stock list and a current position. A missing position would be -1
        // and make get throw.
        assertEquals("SH000001", stocks.get(index.getIntExtra("extra_current_index", -1)).getSymbol());
    }

    /** An HK stock's page, as the watch list opens it (with its type), dragged up: a touch on its broker bar's 三 opens the stock's broker queue. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brokerBarOpensTheQueue() throws Exception {
        Stock stock = new Stock("腾讯控股", "00700");
        // The type is set as the watch list sets it when it opens the page.
        stock.setType(30);
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", stock), 2000);
        // waitFor returns the view showing "三" once it appears, and that view is tapped after the
        // page is dragged up.
        View more = ProgramHost.waitFor(shown, "三");
        ProgramHost.drag(shown.findViewById(R.id.main_content), -150);
        ProgramHost.tap(more);
        // The recorded intent is run as a real activity so the queue loads. The wait is for
        // "Broker E", the last expected entry.
        Activity queue = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(queue).contains("Broker E"));
        assertTrue(ProgramHost.visibleTexts(queue).toString(), ProgramHost.visibleTexts(queue).containsAll(List.of("腾讯控股-经纪商队列", "Broker A", "Broker E")));
    }

    /** 招商银行's header-icon row, dragged up into the window, opens the list of its events: its dividend, a calendar event, with its text and calendar button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerIconRowOpensItsEvents() throws Exception {
        Stock stock = new Stock("招商银行", "SH600036");
        stock.setType(11);
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", stock), 2000);
        ViewGroup icons = shown.findViewById(R.id.icon_container);
        // The icon row fills in after the page's data arrives, so the test waits for children
        // before it drags and taps.
        ProgramHost.waitUntil(() -> icons.getChildCount() > 0);
        ProgramHost.drag(shown.findViewById(R.id.main_content), -150);
        ProgramHost.tap(icons);
        ViewGroup events = shown.findViewById(R.id.lv_header_detail);
        // The events list must be visible and have rows before the first row is read.
        ProgramHost.waitUntil(() -> events.isShown() && events.getChildCount() > 0);
        View row = events.getChildAt(0);
        assertTrue(ProgramHost.withText(row, "10派2.6元，股权登记日2026-07-10").isShown());
        View calendar = row.findViewById(R.id.iv_calendar);
        // A visible calendar button with no size would still fail here, since a real width and
        // height are required.
        assertTrue(calendar.isShown() && calendar.getWidth() > 0 && calendar.getHeight() > 0);
    }

    /** A drag down after a drag up expands the page's header without asking for the quote again; a second drag down does. */
    @Test
    public void dragDownExpandsHeaderBeforeRefresh() throws Exception {
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", new Stock("腾讯控股", "00700")), 2000);
        // A copy-on-write list lets the test read and clear the URLs while the listener keeps
        // adding to them.
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Reflection reads the HTTP client's field named "requestQueue", so every finished
        // request's URL is recorded; renaming that field breaks the test.
        com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.getField(
                com.sollenex.android.foundation.FoundationHttp.getInstance().getHttpClient(), "requestQueue");
        queue.addRequestFinishedListener((com.android.volley.RequestQueue.RequestFinishedListener<Object>) request -> asked.add(request.getUrl()));
        View page = shown.findViewById(R.id.main_content);
        View header = shown.findViewById(R.id.abl_header);
        ProgramHost.drag(page, -150);
        // A negative top means the first drag up collapsed the header.
        assertTrue(header.getTop() < 0);
        // Clearing here leaves only the requests made by the drags that follow.
        asked.clear();
        ProgramHost.drag(page, 150);
        // Counting a header top above -10 as expanded allows a few pixels of settling.
        assertTrue(ProgramHost.waitUntil(() -> header.getTop() > -10));
        // The first drag down only expands the header, so no quote request may appear yet.
        assertFalse(asked.toString(), asked.toString().contains("/stock/quote.json"));
        ProgramHost.drag(page, 150);
        // The second drag down, with the header already open, must trigger "/stock/quote.json".
        assertTrue(ProgramHost.waitUntil(() -> asked.toString().contains("/stock/quote.json")));
    }

    /** A symbol the server lacks: the page tells that the stock is not supported. */
    @Test
    public void unknownSymbolShowsUnsupported() throws Exception {
        // SH999999 has no data on the server, so the page is expected to raise a MaterialDialog.
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", new Stock("无此股", "SH999999")), 2000);
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(shown.getString(R.string.stock_type_not_support), tip.getContentView().getText().toString());
    }

    /** The trade item's cancel option opens the stock's trade history panel, which its close button closes. */
    @Test
    public void tradeRepealOpensHistoryPanel() throws Exception {
        // No trade account is bound here, which is why the panel below offers account opening.
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 2000);
        View menu = shown.findViewById(R.id.floating_action_view);
        ((View) find(menu, shown.getString(R.string.stock_detail_menu_trade)).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.repeal).performClick();
        // The wait ends when the latest dialog has an open_account view, which means the panel has
        // replaced the trade dialog.
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.open_account) != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Without a signed-in account, open_account is visible; tradeRepealListsTheAccountsOrders
        // expects GONE once an account signs in.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.open_account).getVisibility());
        View close = panel.findViewById(R.id.order_lite_left_button);
        assertTrue(close.getWidth() > 0);
        close.performClick();
        ProgramHost.waitUntil(() -> !panel.isShowing());
        assertFalse(panel.isShowing());
    }

    /** With a signed-in broker, the cancel option's panel lists the account's open orders and offers no account opening. */
    @Test
    public void tradeRepealListsTheAccountsOrders() throws Exception {
        // This account adds realAccountId, which the panel shows after the broker name in
        // full-width parentheses.
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"realAccountId\":\"3100008801\",\"tradeBroker\":{\"traderName\":\"Broker One\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        try {
            StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                    StockDetailActivity.class).putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 2000);
            ((View) find(shown.findViewById(R.id.floating_action_view), shown.getString(R.string.stock_detail_menu_trade)).getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog signIn = ShadowDialog.getLatestDialog();
            ((EditText) signIn.findViewById(R.id.password)).setText("135790");
            ((CommonDialog) signIn).getRightButton().performClick();
            // After a good sign-in, the test waits for the dialog with the repeal option before it
            // clicks that option.
            ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.repeal) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.repeal).performClick();
            // Both the account line and an order's stock name must be present, so the panel's
            // orders have loaded and not just its header.
            ProgramHost.waitUntil(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Broker One（3100008801）") != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "平安银行") != null);
            Dialog panel = ShadowDialog.getLatestDialog();
            assertTrue(find(panel.getWindow().getDecorView(), "平安银行") != null);
            assertTrue(find(panel.getWindow().getDecorView(), "Broker One（3100008801）") != null);
            assertEquals(View.GONE, panel.findViewById(R.id.open_account).getVisibility());
        } finally {
            TradeAccountManager.removeAccount(bound);
            // Besides removing the account, the trade token held under tid "PAMID" is cleared, so
            // later tests start signed out.
            com.sollenex.android.base.UserSession.getInstance().clearTradeToken("PAMID");
        }
    }

    /**
     * A pre-order depth-first search returns the first TextView, in child order, whose text equals
     * the string, or null if none does. contentEquals compares the characters of any CharSequence,
     * so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first search returns only the first KlineChartView found. With several charts
     * in the tree, the earliest in child order wins.
     */
    private static KlineChartView kline(View view) {
        if (view instanceof KlineChartView) {
            return (KlineChartView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KlineChartView found = kline(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same search, for the first EventView; it returns null if the subtree has none.
     */
    private static EventView eventView(View view) {
        if (view instanceof EventView) {
            return (EventView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EventView found = eventView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same search, for the first StockChartView. It returns null while the chart is not yet
     * inflated, and indexBarChartOpensTheIndex waits on that.
     */
    private static StockChartView stockChart(View view) {
        if (view instanceof StockChartView) {
            return (StockChartView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            StockChartView found = stockChart(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
