package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stock.PortfolioCategoryActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.view.MaskInfoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortfolioContainerFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** From the start, the watch-list tab shows the server's stocks with their quotes; a touch at the centre of the second row, above the index bar, opens its stock's page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchListShowsServerStocks() throws Exception {
        Activity main = watchList();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).containsAll(List.of("浦发银行", "腾讯控股")));
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "腾讯控股")));

        View row = ProgramHost.withText(main.getWindow().getDecorView(), "腾讯控股");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        View second = row;
        int[] at = new int[2];
        int[] bar = new int[2];
        ProgramHost.waitUntil(() -> {
            second.getLocationInWindow(at);
            main.findViewById(R.id.stock_index_quote_view).getLocationInWindow(bar);
            return at[1] + second.getHeight() / 2 < bar[1] && ProgramHost.settled();
        });
        ProgramHost.tap(second);
        Activity page = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(page).contains("380.20"));
        assertTrue(ProgramHost.visibleTexts(page).toString(), page instanceof StockDetailActivity
                && ProgramHost.visibleTexts(page).containsAll(List.of("腾讯控股", "380.20")));
    }

    /** The watch list's opened index bar charts 道琼斯 on the session of the market that the server's quote names (New York's 09:30-16:00); back contracts it. */
    @Test
    public void openedUsIndexChartKeepsQuoteTimeZone() throws Exception {
        Activity main = watchList();
        ProgramHost.waitUntil(() -> main.findViewById(R.id.single_line_wrapper) != null);
        main.findViewById(R.id.stock_index_quote_view).findViewById(R.id.single_line_wrapper).performClick();
        ProgramHost.clickText(main, "美股");
        ProgramHost.waitUntil(() -> ProgramHost.settled() && String.valueOf(chartAxis(main.getWindow().getDecorView())).contains("09:30"));
        List<String> drawn = chartAxis(main.getWindow().getDecorView());
        assertTrue(String.valueOf(drawn), drawn != null && drawn.contains("09:30") && drawn.contains("16:00"));
        // back contracts the opened bar and leaves the main screen open
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.multi_market_index_tab_wrapper).getVisibility() != View.VISIBLE && !main.isFinishing());
    }

    /** The 沪深 group's page shows the stocks of that group alone. */
    @Test
    public void groupPageShowsItsStocks() throws Exception {
        Activity main = watchList();
        showGroupPage(main);
        ProgramHost.waitUntil(() -> {
            List<String> shown = new ArrayList<>();
            texts(currentPage(main.findViewById(R.id.real_tab_content)), shown);
            return ProgramHost.settled() && shown.contains("浦发银行") && !shown.contains("腾讯控股");
        });
        List<String> texts = new ArrayList<>();
        texts(currentPage(main.findViewById(R.id.real_tab_content)), texts);
        assertTrue(texts.toString(), texts.contains("浦发银行") && !texts.contains("腾讯控股"));
    }

    /** A stock added on the add screen that a group's page opens (which sends the group's name) shows on that group's page. */
    @Test
    public void stockAddedToAGroupShowsOnItsPage() throws Exception {
        Portfolio group = new Portfolio();
        group.setId(-5);
        group.setName("沪深");
        group.setType(1);
        Activity add = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), AddPortfolioItemActivity.class)
                .putExtra("extra_category", 1).putExtra("extra_portfolio", group), 500);
        ((EditText) add.findViewById(R.id.search_input_text)).setText("招商银行");
        ProgramHost.waitUntil(() -> ProgramHost.withText(add.getWindow().getDecorView(), "SH600036") != null);
        View row = ProgramHost.withText(add.getWindow().getDecorView(), "SH600036");
        while (row.findViewById(R.id.add_attention) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.add_attention).performClick();
        ProgramHost.waitUntil(() -> inGroup(-5).contains("SH600036"));

        Activity main = watchList();
        showGroupPage(main);
        List<String> texts = new ArrayList<>();
        ProgramHost.waitUntil(() -> {
            texts.clear();
            stocks(currentPage(main.findViewById(R.id.real_tab_content)), texts);
            return texts.containsAll(List.of("浦发银行", "招商银行"));
        });
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "招商银行")) && !texts.contains("腾讯控股"));
    }

    /** 加自选 on a stock's page with the 沪深 group ticked in its dialog puts the stock on that group's page. */
    @Test
    public void stockFollowedWithAGroupTickedShowsOnItsPage() throws Exception {
        Stock stock = new Stock("平安银行", "SZ000001");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        ProgramHost.clickText(detail, "加自选");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 600, 1000);
        View group = ProgramHost.withText(items, "沪深");
        while (!group.hasOnClickListeners()) {
            group = (View) group.getParent();
        }
        group.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ProgramHost.waitUntil(() -> inGroup(-5).contains("SZ000001"));

        Activity main = watchList();
        showGroupPage(main);
        List<String> texts = new ArrayList<>();
        ProgramHost.waitUntil(() -> {
            texts.clear();
            stocks(currentPage(main.findViewById(R.id.real_tab_content)), texts);
            return texts.containsAll(List.of("浦发银行", "平安银行"));
        });
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "平安银行")) && !texts.contains("腾讯控股"));
    }

    /** The change header sorts the watch-list by change, descending, then ascending, then back to the group's order. */
    @Test
    public void changeHeaderSortsTheWatchList() throws Exception {
        Activity main = watchList();
        ProgramHost.waitUntil(() -> {
            List<String> shown = new ArrayList<>();
            texts(currentPage(main.findViewById(R.id.real_tab_content)), shown);
            return shown.containsAll(List.of("浦发银行", "腾讯控股", "+1.20%", "+1.12%")) && ProgramHost.settled();
        });
        View page = currentPage(main.findViewById(R.id.real_tab_content));
        boolean bankFirst = bankFirst(page);
        page.findViewById(R.id.btn_change).performClick();
        assertTrue(bankFirst(page));
        page.findViewById(R.id.btn_change).performClick();
        assertFalse(bankFirst(page));
        page.findViewById(R.id.btn_change).performClick();
        assertEquals(bankFirst, bankFirst(page));
    }

    /** A tap on the index line under the watch-list opens its chart with the three indices of the market to switch between. */
    @Test
    public void indexLineOpensItsChart() throws Exception {
        Activity main = watchList();
        ProgramHost.clickText(main, "上证指数");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).containsAll(List.of("深证成指", "创业板指")));
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("深证成指", "创业板指")));
        assertTrue(main.findViewById(R.id.trade_stock_quote_index_chart).isShown());
    }

    /** 置顶 on a row's long-press menu puts the stock first, and it stays first as quotes refresh. */
    @Test
    public void moveToTopPutsTheStockFirst() throws Exception {
        Activity main = watchList();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).contains("腾讯控股") && ProgramHost.settled());
        View page = currentPage(main.findViewById(R.id.real_tab_content));
        View row = ProgramHost.withText(page, "腾讯控股");
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 600, 1000);
        items.getChildAt(0).performClick();
        ProgramHost.waitUntil(() -> !bankFirst(page));
        assertFalse(bankFirst(page));
    }

    /** The 基金 tab's 全部 page with no funds shows the recommended funds by name, each with its 年初至今 figure. */
    @Test
    public void emptyFundPageShowsRecommendedFundsByName() throws Exception {
        Activity main = watchList();
        ProgramHost.clickText(main, "基金");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).contains("低波一百"));
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("300增强一号", "低波一百", "年初至今", "+14.80%")));
    }

    /** A fund added on the add screen that the empty 债基 page opens shows on 债基's page and once on 全部's. */
    @Test
    public void fundAddedFromItsGroupsPageShowsOnIt() throws Exception {
        try {
            Activity main = watchList();
            ProgramHost.clickText(main, "基金");
            ProgramHost.clickText(main, "债基");
            View image = ProgramHost.waitFor(main, "添加基金");
            while (image.findViewById(R.id.portfolio_empty_image) == null) {
                image = (View) image.getParent();
            }
            image.findViewById(R.id.portfolio_empty_image).performClick();
            Activity add = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 500);
            ((EditText) add.findViewById(R.id.search_input_text)).setText("Bond");
            ProgramHost.waitUntil(() -> ProgramHost.withText(add.getWindow().getDecorView(), "F110011") != null);
            View code = ProgramHost.withText(add.getWindow().getDecorView(), "F110011");
            View row = code;
            while (row.findViewById(R.id.add_attention) == null) {
                row = (View) row.getParent();
            }
            // the add icon, 48dp to tap, lies beside the fund's code
            View icon = row.findViewById(R.id.add_attention);
            int[] at = new int[2];
            int[] iconAt = new int[2];
            code.getLocationOnScreen(at);
            icon.getLocationOnScreen(iconAt);
            assertTrue(icon.getWidth() == 48 && icon.getHeight() == 48 && at[1] >= iconAt[1] && at[1] < iconAt[1] + icon.getHeight() && at[0] < iconAt[0]);
            ProgramHost.tap(icon);
            ProgramHost.waitUntil(() -> inGroup(2002).contains("F110011"));
            add.finish();

            android.app.Instrumentation back = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            back.callActivityOnPause(main);
            back.callActivityOnStop(main);
            back.callActivityOnRestart(main);
            back.callActivityOnStart(main);
            back.callActivityOnResume(main);
            List<String> names = new ArrayList<>();
            ProgramHost.waitUntil(() -> {
                names.clear();
                stocks(main.findViewById(R.id.real_tab_content), names);
                return names.contains("Stand-in Bond Fund");
            });
            ProgramHost.clickText(main, "全部");
            ProgramHost.waitUntil(() -> {
                names.clear();
                stocks(main.findViewById(R.id.real_tab_content), names);
                names.retainAll(List.of("Stand-in Bond Fund"));
                return names.size() >= 2 && ProgramHost.settled();
            });
            assertEquals(names.toString(), 2, names.size());
        } finally {
            stand("/stock/unfollow?symbol=F110011");
        }
    }

    /** The 沪深 page with no stocks shows the stand-in's recommendations under it, each row seen above the index bar. */
    @Test
    public void emptyGroupPageShowsRecommendations() throws Exception {
        stand("/portfolio/stocks_update?pid=-5&category=1&symbols=");
        try {
            Activity main = watchList();
            View row = recommendationsPage(main).findViewById(R.id.recommend_stock_six);
            int[] at = new int[2];
            row.getLocationOnScreen(at);
            int[] bar = new int[2];
            main.findViewById(R.id.stock_index_quote_view).getLocationOnScreen(bar);
            assertTrue(row.isShown() && row.getHeight() >= 32 && at[1] + row.getHeight() <= bar[1]);
        } finally {
            stand("/portfolio/stocks_update?pid=-5&category=1&symbols=SH600000");
        }
    }

    /** 添加 under the empty 沪深 page's recommendations, with only the sixth (上证指数ETF) left ticked, adds that stock alone. */
    @Test
    public void addingTickedRecommendationsAddsThoseAlone() throws Exception {
        stand("/portfolio/stocks_update?pid=-5&category=1&symbols=");
        try {
            addSixthRecommendationAlone(recommendationsPage(watchList()));
        } finally {
            stand("/stock/unfollow?symbol=SH510210");
            stand("/stock/unfollow?symbol=null");
            stand("/portfolio/stocks_update?pid=-5&category=1&symbols=SH600000");
        }
    }

    /** The 组合 tab lists the cube groups (全部, 我的组合), not the stock tab's 沪深. */
    @Test
    public void cubeTabShowsCubeGroups() throws Exception {
        Activity main = watchList();
        ProgramHost.waitFor(main, "沪深");
        main.findViewById(R.id.page_type_cube).performClick();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).contains("我的组合") && ProgramHost.settled());
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("全部", "我的组合")) && !texts.contains("沪深"));
    }

    /** Another user's watch-list shows that user's groups and stocks, not the signed-in user's. */
    @Test
    public void anotherUsersWatchListShowsTheirGroups() throws Exception {
        Activity other = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), PortfolioCategoryActivity.class)
                .putExtra("extra_user_id", 1002L), 1000);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(other).containsAll(List.of("红利", "招商银行", "海康威视")));
        List<String> texts = ProgramHost.visibleTexts(other);
        assertTrue(texts.toString(), texts.containsAll(List.of("红利", "招商银行", "海康威视"))
                && !texts.contains("沪深") && !texts.contains("浦发银行"));
    }

    /** The page of the watch-list's group pager that is shown. */
    /** Starts the program and opens its watch-list tab. */
    /** The index bar lies at the foot of the watch-list, only as tall as its line, leaving the rows above it free. */
    @Test
    public void indexBarLiesAtTheFoot() throws Exception {
        Activity main = watchList();
        ProgramHost.waitFor(main, "上证指数");
        View bar = main.findViewById(R.id.stock_index_quote_view);
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
        assertTrue(bar.getTop() > ((View) bar.getParent()).getHeight() / 2);
        assertTrue(ProgramHost.visibleTexts(main).contains("上证指数"));
    }

    /** The texts that the shown chart of .DJI draws, its time axis among them. */
    private static List<String> chartAxis(View view) {
        if (view instanceof MaskInfoView && view.isShown() && ((MaskInfoView) view).getStock() != null
                && ".DJI".equals(((MaskInfoView) view).getStock().getSymbol())) {
            View chart = (View) view.getParent();
            List<String> drawn = new ArrayList<>();
            chart.draw(new Canvas(Bitmap.createBitmap(Math.max(chart.getWidth(), 1), Math.max(chart.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                }
            });
            return drawn;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            List<String> found = chartAxis(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity watchList() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        return main;
    }

    /** Waits, within BOUND, until the watch-list's group pages have come, then shows the second (沪深). */
    private static void showGroupPage(Activity main) throws Exception {
        ProgramHost.waitUntil(() -> {
            ViewPager pager = (ViewPager) main.findViewById(R.id.portfolio_pager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
        });
        ((ViewPager) main.findViewById(R.id.portfolio_pager)).setCurrentItem(1, false);
    }

    /** Shows the 沪深 page and waits, within BOUND, until its recommendations show down to the sixth (上证指数ETF); returns the page. */
    private static View recommendationsPage(Activity main) throws Exception {
        showGroupPage(main);
        ProgramHost.waitUntil(() -> {
            View page = currentPage(main.findViewById(R.id.real_tab_content));
            View row = page == null ? null : page.findViewById(R.id.recommend_stock_six);
            return row != null && row.isShown() && row.getHeight() > 0 && ProgramHost.withText(row, "上证指数ETF") != null;
        });
        return currentPage(main.findViewById(R.id.real_tab_content));
    }

    /** Unticks the first five of the page's recommendations, taps 添加, and finds the sixth (上证指数ETF) alone added. */
    static void addSixthRecommendationAlone(View page) throws Exception {
        for (int id : new int[]{R.id.recommend_select_ll_one, R.id.recommend_select_ll_two, R.id.recommend_select_ll_three,
                R.id.recommend_select_ll_four, R.id.recommend_select_ll_five}) {
            page.findViewById(id).performClick();
        }
        page.findViewById(R.id.add_to_portfolio_stock).performClick();
        ProgramHost.waitUntil(() -> inGroup(-1).contains("SH510210"));
        assertFalse(inGroup(-1), inGroup(-1).contains("\"null\""));
    }

    /** Sends a write to the stand-in as the app would. */
    static void stand(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + path).openStream()) {
            in.readAllBytes();
        }
    }

    /** The stocks that the stand-in keeps in the group. */
    static String inGroup(int pid) {
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + "/portfolio/stocks?pid=" + pid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View currentPage(View view) {
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).findViewById(R.id.btn_change) != null) {
                    return pager.getChildAt(i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = currentPage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether 浦发银行 (+1.20%) is shown above 腾讯控股 (+1.12%) on the page (the rows that fit on it). */
    private static boolean bankFirst(View page) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        texts(page, texts);
        return texts.contains("浦发银行") && (!texts.contains("腾讯控股") || texts.indexOf("浦发银行") < texts.indexOf("腾讯控股"));
    }

    /** The names of the stocks that the page's list holds, shown or scrolled below. */
    private static void stocks(View view, List<String> names) {
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof PortfolioStock) {
                    names.add(((PortfolioStock) adapter.getItem(i)).getStockName());
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            stocks(((ViewGroup) view).getChildAt(i), names);
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
