package com.sollenex.android.stock.stockdetail.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.foundation.FoundationHttp;
import com.sollenex.android.stock.StockCapitalFlowListActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.fragment.fundsharehold.FundShareView;
import com.sollenex.android.stock.fragment.fundsharehold.FundShortSellingView;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SDPageFundFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * The capital tab shows the server's flow sums, big deals (load-more appends the next page's
     * deal, not the first again) and top traders; the flows' "more" opens the stock's daily flow list.
     */
    @Test
    public void capitalTabShowsFlowsDealsTradersAndOpensFlowList() throws Exception {
        Stock stock = new Stock("浦发银行", "SH600000");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("资金流向", "龙虎榜", "大宗交易", "510.00", "567.00万", "-45.00万")));

        click(detail, "大宗交易");
        texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("10.05", "120.00万股", "机构专用", "9.98", "80.00万股")));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "10.05"));
        click(detail, "龙虎榜");
        assertTrue(ProgramHost.visibleTexts(detail).containsAll(List.of("日涨幅偏离值达7%", "中信证券上海分公司", "1.20亿")));
        click(detail, "资金流向");

        click(detail, detail.findViewById(R.id.stock_detail_fund_capital_history_more),
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockCapitalFlowListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = ProgramHost.run(next, 1500);
        texts = ProgramHost.visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("总资金净流入", "10.12", "+1.20%", "123.00万", "80.00万")));
    }

    /**
     * The flow charts stand at the height they draw at, the net inflow's line reads its highest and lowest amounts,
     * and the pie draws its slices from 12 o'clock in the window.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capitalFlowChartsDrawAtTheirHeight() throws Exception {
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 2000);
        ProgramHost.waitFor(detail, "510.00");
        for (int id : new int[]{R.id.stock_detail_fund_trading_pie_chart, R.id.tock_detail_fund_bar_chart,
                R.id.stock_detail_tab_fund_capital_flow_linechart, R.id.stock_detail_fund_capital_history_chart}) {
            assertTrue(detail.getResources().getResourceEntryName(id), detail.findViewById(id).getHeight() > 0);
        }
        View line = detail.findViewById(R.id.stock_detail_tab_fund_capital_flow_linechart);
        List<String> labels = new ArrayList<>();
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // the highest and lowest net inflow
        assertTrue(labels.toString(), labels.contains("30.00万") && labels.contains("-5.00万"));
        View pie = detail.findViewById(R.id.stock_detail_fund_trading_pie_chart);
        pie.requestRectangleOnScreen(new Rect(0, 0, pie.getWidth(), pie.getHeight()), true);
        int[] at = new int[2];
        assertTrue(ProgramHost.waitUntil(() -> {
            pie.getLocationInWindow(at);
            return at[1] >= 0 && at[1] + pie.getHeight() <= pie.getRootView().getHeight();
        }));
        View root = detail.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shown));
        // the outflow of large orders, the first slice, just right of 12 o'clock in the ring
        assertEquals(Color.parseColor("#CF0004"), shown.getPixel(at[0] + pie.getWidth() / 2 + 8, at[1] + pie.getHeight() / 2 - pie.getWidth() * 3 / 20));
    }

    /**
     * An A share's holdings, margin and top-trader sub-tabs and an HK stock's short-selling and
     * holdings sub-tabs, picked from the capital tab, show the server's rows; the A share's five
     * switch buttons show each label whole on one line; the short-selling ratio's days read a day a row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void marginShortSellingAndHoldingsShowServerRows() throws Exception {
        Stock stock = new Stock("平安银行", "SZ000001");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        // the five switch buttons each show their whole label on one line
        ViewGroup buttons = detail.findViewById(R.id.bg_fund_indicator);
        assertTrue(ProgramHost.waitUntil(() -> buttons.getChildCount() == 5 && buttons.getChildAt(4).getWidth() > 0));
        for (int i = 0; i < 5; i++) {
            TextView button = (TextView) buttons.getChildAt(i);
            assertEquals(button.getText().toString(), 1, button.getLineCount());
        }
        click(detail, "深股通");
        List<String> texts = rows(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("深股通持股", "2.05%")));
        click(detail, "融资融券");
        texts = rows(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("2025-12-16", "36.44亿", "2.20亿", "400.00万")));
        click(detail, "龙虎榜");
        texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("日跌幅偏离值达7%", "华泰证券深圳分公司", "9000.00万")));

        Stock hk = new Stock("腾讯控股", "00700");
        hk.setType(30);
        detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", hk), 2000);
        click(detail, "做空数据");
        texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("做空成交比例", "12.34%", "3802.00万", "1.50%", "20.00万/7604.00万")));
        click(detail, "港股通");
        texts = rows(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("港股通持股", "8.76%")));
        // 做空成交比例's title opens the days, each day's five cells in one row, its date whole
        click(detail, "做空数据");
        click(detail, ProgramHost.waitFor(detail, "做空成交比例"), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity days = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        TextView day = (TextView) ProgramHost.waitFor(days, "2025-12-16");
        assertTrue(day.getLineCount() == 1 && middle(day) == middle(ProgramHost.waitFor(days, "123.45万")));
    }

    /**
     * A finger's sideways drag on 腾讯控股's short-selling chart, from the window's left half, keeps the stock page and asks
     * the server for the days before its oldest; a vertical drag that starts on the chart moves the page. On Apple's chart,
     * whose one day is all the server has, the sideways drag keeps the page too.
     */
    @Test
    public void hkShortSellingDragAsksForOlderDays() throws Exception {
        Stock hk = new Stock("腾讯控股", "00700");
        hk.setType(30);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", hk), 2000);
        click(detail, "做空数据");
        FundShortSellingView chart = detail.findViewById(R.id.hk_ration_short_selling_container_view).findViewById(R.id.fund_short_selling_view);
        long oldest = chart.getData().get(chart.getData().size() - 1).getTimestamp();
        reach(detail, () -> chart);
        // the chart counts the candles that it shows when it draws, and the host runs no draw pass: a frame before each
        // touch (a page still flinging takes a finger's first touch to stop, as on a device)
        View root = detail.getWindow().getDecorView();
        List<String> asked = new CopyOnWriteArrayList<>();
        RequestQueue queue = ReflectionHelpers.getField(FoundationHttp.getInstance().getHttpClient(), "requestQueue");
        queue.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> asked.add(request.getUrl()));
        assertTrue(asked.toString(), ProgramHost.waitUntil(() -> {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            dragRight(chart, chart.getWidth() / 8f, 200);
            return asked.stream()
                    .anyMatch(request -> request.contains("/short/selling") && request.contains("type=deal") && request.contains("timestamp=" + (oldest - 1)));
        }));
        assertFalse(detail.isFinishing());
        int before = middle(chart);
        ProgramHost.drag(chart, -80);
        assertTrue(before + " -> " + middle(chart), middle(chart) < before);

        // each move asks for more of Apple's one day and hears that there is none
        Stock us = new Stock("Apple", "AAPL");
        us.setType(0);
        Activity apple = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", us), 2000);
        click(apple, "做空数据");
        View usChart = reach(apple, () -> apple.findViewById(R.id.short_selling_container_view).findViewById(R.id.fund_short_selling_view));
        dragRight(usChart, usChart.getWidth() / 8f, 200);
        assertFalse(apple.isFinishing());
    }

    /**
     * A finger's long press on 平安银行's 深股通 chart shows that day's holding in a panel over the chart; a sideways drag asks
     * for the days before its oldest and shows them; a vertical drag that starts on the chart moves the page.
     */
    @Test
    public void shareHoldingLongPressShowsTheDayOverTheChart() throws Exception {
        Stock stock = new Stock("平安银行", "SZ000001");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        click(detail, "深股通");
        View chart = detail.findViewById(R.id.fund_share_event);
        // the chart finds the pressed day among the candles that it drew
        pressMiddle(detail, chart, "2025-12-02 周二", "4.04亿", "-58.64万");
        View root = detail.getWindow().getDecorView();
        List<ShareHoldingBean.ShareHolding> days = ((FundShareView) detail.findViewById(R.id.fund_share_view)).getData();
        long oldest = days.get(days.size() - 1).getTimestamp();
        assertTrue(ProgramHost.waitUntil(() -> {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            ProgramHost.drag(chart, 150, 0);
            return ((FundShareView) detail.findViewById(R.id.fund_share_view)).getData().stream().anyMatch(day -> day.getTimestamp() < oldest);
        }));
        int before = middle(chart);
        ProgramHost.drag(chart, -80);
        assertTrue(before + " -> " + middle(chart), middle(chart) < before);
    }

    /** A finger's long press on the middle of 平安银行's 融资融券 chart, which the days of a page fill, shows that day in a panel over the chart. */
    @Test
    public void marginLongPressShowsTheMiddleDay() throws Exception {
        Stock stock = new Stock("平安银行", "SZ000001");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        click(detail, "融资融券");
        View chart = detail.findViewById(R.id.margin_trading_view).findViewById(R.id.line_chart);
        pressMiddle(detail, chart, "2025-09-23");
    }

    /** A US stock's short-selling sub-tab, picked from the capital tab, shows the server's position rows under a chart that labels its days. */
    @Test
    public void usShortSellingShowsServerRows() throws Exception {
        Stock us = new Stock("Apple", "AAPL");
        us.setType(0);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", us), 2000);
        click(detail, "做空数据");
        List<String> texts = rows(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("2025-12-16", "0.70%", "20.00万", "2.50", "80000")));
        // the chart labels its day line with the day
        View chart = detail.findViewById(R.id.short_selling_container_view).findViewById(R.id.fund_short_selling_view);
        List<String> labels = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        assertTrue(labels.toString(), labels.contains("2025-12-16"));
        // a finger drags the page up over the chart until the row stands above the floating menu, its cells in one row
        View list = detail.findViewById(R.id.nested_list_view);
        View date = reach(detail, () -> ProgramHost.withText(list, "2025-12-16"));
        assertEquals(middle(date), middle(ProgramHost.withText(list, "80000")));
    }

    /**
     * Drags the page until the chart stands above the floating menu, draws a frame, holds a finger on the chart's middle
     * until the day's text shows, asserts that it shows over the chart with the day's values, and lifts the finger.
     */
    private static void pressMiddle(Activity detail, View chart, String day, String... values) throws Exception {
        reach(detail, () -> chart);
        View root = detail.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + chart.getWidth() / 2f, middle(chart), 0));
        View date = ProgramHost.waitFor(detail, day);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), date != null && middle(date) > at[1] && middle(date) < at[1] + chart.getHeight() && texts.containsAll(List.of(values)));
        root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + chart.getWidth() / 2f, middle(chart), 0));
    }

    private static int middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight() / 2;
    }

    /** Scrolls the capital tab's list down past its chart to its first rows, reads what shows on the way, and scrolls back up. */
    private static List<String> rows(Activity detail) {
        RecyclerView list = detail.findViewById(R.id.nested_list_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 150);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(ProgramHost.visibleTexts(detail));
        }
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return texts;
    }

    /** Taps the text's switch button (reached as reach does) until it is selected. */
    private static void click(Activity detail, String text) throws Exception {
        View view = ProgramHost.waitFor(detail, text);
        click(detail, view, view::isSelected);
    }

    /** Taps the view, reached as reach does, until done holds (a touch while the page flings only stops it, as on a device). */
    private static void click(Activity detail, View view, ProgramHost.Condition done) throws Exception {
        assertTrue(view.toString(), ProgramHost.waitUntil(() -> {
            ProgramHost.tap(reach(detail, () -> view));
            return done.holds();
        }));
    }

    /**
     * Drags the stock page until the view that find gives stands below the pinned tab row (in the tab's pager) and its
     * middle above the floating menu (the first drag up folds the header away); that view.
     */
    private static View reach(Activity detail, Callable<View> find) throws Exception {
        int[] at = new int[2];
        int[] pager = new int[2];
        int[] menu = new int[2];
        View[] view = new View[1];
        assertTrue(ProgramHost.waitUntil(() -> {
            view[0] = find.call();
            detail.findViewById(R.id.tap_view_pager).getLocationInWindow(pager);
            detail.findViewById(R.id.floating_action_view).getLocationInWindow(menu);
            boolean laid = view[0] != null && view[0].isShown() && view[0].getHeight() > 0;
            at[1] = pager[1] + 300;
            if (laid) {
                view[0].getLocationInWindow(at);
            }
            if (laid && at[1] >= pager[1] && at[1] + view[0].getHeight() / 2 < menu[1]) {
                return true;
            }
            ProgramHost.drag(detail.findViewById(R.id.main_content), -Math.max(Math.min(at[1] - 150, 300), -300));
            return false;
        }));
        return view[0];
    }

    /** A finger's drag by dx px to the right through the window, from x in the view's middle row (down, ten moves a frame apart, up). */
    private static void dragRight(View view, float x, float dx) {
        View root = view.getRootView();
        float y = middle(view);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
