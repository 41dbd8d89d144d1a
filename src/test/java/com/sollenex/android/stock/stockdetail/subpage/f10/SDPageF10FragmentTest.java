package com.sollenex.android.stock.stockdetail.subpage.f10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.fragment.F10HKDividendFragment;
import com.sollenex.android.stock.fragment.F10PageFragment;
import com.sollenex.android.stock.fragment.F10TableFragment;
import com.sollenex.android.stock.fragment.IndustryComparisonFragment;
import com.sollenex.android.stock.F10HKCompanyDetailActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SDPageF10FragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The profile tab of a bank not first in its industry (and without industry rows) shows the institutions' holdings, its company and the industry radar; its executives, dividends and industry comparison titles open their lists. */
    @Test
    public void profileTabShowsHoldingsAndOpensDrillDowns() throws Exception {
        Stock stock = new Stock("平安银行", "SZ000001");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        tapProfileTab(detail);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("机构持仓", "2026-09-30", "9.80%", "股东", "公司高管", "平安银行股份有限公司", "Stand-in Group")));
        // the holdings' cells stand in a row
        assertOneRow(ProgramHost.withText(detail.getWindow().getDecorView(), "报告期"), ProgramHost.withText(detail.getWindow().getDecorView(), "股价"));
        View radar = detail.findViewById(R.id.f10_industry_compare_radar);
        assertTrue(radar.isShown() && radar.getHeight() > 0);

        tapTitle(detail, "公司高管");
        Activity executives = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(executives);
        assertTrue(texts.toString(), texts.containsAll(List.of("王磊", "行长", "8.00万", "赵敏", "1.50万")));
        assertOneRow(ProgramHost.withText(executives.getWindow().getDecorView(), "王磊"), ProgramHost.withText(executives.getWindow().getDecorView(), "行长"));

        tapTitle(detail, "分红融资");
        Activity dividends = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(dividends);
        // the dividend, addition and allotment tables, each under its column titles
        assertTrue(texts.toString(), texts.containsAll(List.of("分红方案", "2025年报", "10派2.8元", "2016-01-13", "9.29", "2014-03-25", "7.85")));
        // each section's title above its table
        assertTrue(texts.toString(), texts.indexOf("分红") >= 0 && texts.indexOf("分红") < texts.indexOf("2025年报")
                && texts.indexOf("10派2.8元") < texts.indexOf("增发") && texts.indexOf("增发") < texts.indexOf("2016-01-13")
                && texts.indexOf("2016-01-13") < texts.indexOf("配股") && texts.indexOf("配股") < texts.indexOf("2014-03-25"));

        tapTitle(detail, "行业对比");
        Activity compare = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(compare);
        // the industry's mean EPS beside 行业平均, as /industry/compare answers it
        JsonObject answer = new JsonParser().parse(new String(new URL("http://127.0.0.1:" + ProgramHost.server().port()
                + "/industry/compare.json?symbol=SZ000001").openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String mean = String.format("%.2f", answer.getAsJsonObject("data").getAsJsonObject("avg").get("basicEps").getAsDouble());
        assertTrue(texts.toString(), texts.containsAll(List.of("平安银行—行业对比", "银行", "3/3", "行业平均")));
        assertEquals(texts.toString(), mean, texts.get(texts.indexOf("行业平均") + 1));
    }

    /** The industry comparison, when the server sends the industry's stocks without their average, ranks the stocks and shows the average as "--". */
    @Test
    public void industryComparisonWithoutAverageStillRanksTheStocks() throws Exception {
        String rule = "{\"lookup\": {\"industry_code\": {\"collection\": \"stocks\", \"where\": {\"symbol\": \"symbol\"}, \"take\": \"industry_code\"}}, "
                + "\"item\": \"industry_compare\", \"where\": {\"indCode\": \"industry_code\"}, \"first\": {\"items.symbol\": \"symbol\"}";
        ProgramHost.server().setRoute("/industry/compare", rule + ", \"wrap\": {\"data\": \"$\"}}");
        try {
            android.os.Bundle args = new android.os.Bundle();
            args.putString("extra_type", IndustryComparisonFragment.TYPE_NEW_INDUSTRY_COMPARE);
            args.putParcelable("extra_stock", new StockQuote("SZ000001", "平安银行", 11));
            List<String> texts = ProgramHost.visibleTexts(ProgramHost.run(SingleFragmentActivity.newIntent(RuntimeEnvironment.getApplication(),
                    IndustryComparisonFragment.class, args), 1500));
            assertTrue(texts.toString(), texts.containsAll(List.of("平安银行—行业对比", "银行", "3/3", "行业平均")));
            assertEquals(texts.toString(), "--", texts.get(texts.indexOf("行业平均") + 1));
        } finally {
            ProgramHost.server().setRoute("/industry/compare", ProgramHost.seedRoute("/industry/compare"));
        }
    }

    /** The profile tab shows the company's figures under their titles; the holdings title opens the institutions' holdings, whose pie and its rows (华安基金, under one row of column titles) a drag brings into the window. */
    @Test
    public void holdingsPageScrollsToItsPie() throws Exception {
        Stock stock = new Stock("浦发银行", "SH600000");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        tapProfileTab(detail);
        // each company title stands above its value
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertEquals(texts.toString(), "浦发银行股份有限公司", texts.get(texts.indexOf("公司名称") + 1));
        tapTitle(detail, "机构持仓");
        Activity hold = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        ProgramHost.waitFor(hold, "华安基金");
        // a finger drags the page up until the pie stands below the back bar (the first 16 px only start the drag)
        View pie = hold.findViewById(R.id.pie_chart);
        int[] top = new int[2];
        pie.getLocationInWindow(top);
        ProgramHost.drag(hold.findViewById(android.R.id.content), -(top[1] - 60 + 16));
        assertInWindow(pie);
        // and on, to its rows
        ProgramHost.drag(hold.findViewById(android.R.id.content), -300);
        assertInWindow(ProgramHost.withText(hold.getWindow().getDecorView(), "华安基金"));
        assertEquals(1, java.util.Collections.frequency(ProgramHost.visibleTexts(hold), "机构名称"));
    }

    private static void assertOneRow(View first, View second) {
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationInWindow(a);
        second.getLocationInWindow(b);
        assertTrue(a[0] + "," + a[1] + " / " + b[0] + "," + b[1], a[1] == b[1] && a[0] < b[0]);
    }

    /** Taps the title (as reach, below the tabs that stand pinned at 75-115) until its screen starts. */
    private static void tapTitle(Activity detail, String text) throws Exception {
        // a frame drawn after the tab's touch settles the pager on the tab's page
        View root = detail.getWindow().getDecorView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // a quote refresh while the market is open may make the page's views anew: the title is looked up at each step
        reach(detail, () -> ProgramHost.waitFor(detail, text), 120,
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Taps the 简况 tab (as reach) until it is selected. */
    private static void tapProfileTab(Activity detail) throws Exception {
        View tab = ProgramHost.waitFor(detail, "简况");
        reach(detail, () -> tab, 0, tab::isSelected);
    }

    /**
     * Drags the stock page until the view stands below top and its middle above the floating menu (the first drag up folds
     * the header away) and taps it until done holds (a touch while the page flings only stops it, as on a device).
     */
    private static void reach(Activity detail, Callable<View> found, int top, ProgramHost.Condition done) throws Exception {
        int[] at = new int[2];
        int[] menu = new int[2];
        detail.findViewById(R.id.floating_action_view).getLocationInWindow(menu);
        assertTrue(String.valueOf(found.call()), ProgramHost.waitUntil(() -> {
            View view = found.call();
            view.getLocationInWindow(at);
            if (at[1] < top || at[1] + view.getHeight() / 2 >= menu[1]) {
                ProgramHost.drag(detail.findViewById(R.id.main_content), -Math.max(Math.min(at[1] - 150, 300), -300));
            } else {
                ProgramHost.tap(view);
            }
            return done.holds();
        }));
    }

    private static void assertInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " at " + at[1], at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** The profile tab shows the main indicators; its company title opens the company's profile, for CN, HK and US stocks alike. */
    @Test
    public void companyProfileOpensForEachMarket() throws Exception {
        List<String> texts = profile("浦发银行", "SH600000", 11);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行股份有限公司", "发行价格", "10.00", "ir@bank.example")));
        texts = profile("腾讯控股", "00700", 30);
        assertTrue(texts.toString(), texts.containsAll(List.of("腾讯控股有限公司", "Stand-in Holdings Ltd.", "3.70")));
        texts = profile("Apple", "AAPL", 0);
        assertTrue(texts.toString(), texts.containsAll(List.of("苹果公司", "NASDAQ", "www.us.example")));
    }

    /** A single F10 page, as the old profile tab opens it, lists the server's tables for the stock. */
    @Test
    public void f10PageListsItsTables() throws Exception {
        android.os.Bundle args = new android.os.Bundle();
        args.putString(F10PageFragment.ARG_SYMBOL, "SH600000");
        args.putInt(F10PageFragment.ARG_PAGE, 3);
        Activity page = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                F10PageFragment.class, args, "浦发银行-交易数据"), 1500);
        List<String> texts = ProgramHost.visibleTexts(page);
        assertTrue(texts.toString(), texts.containsAll(List.of("交易数据", "2026-12-16", "10.12", "123.45万")));

        // the old profile tab's company table, read by the symbol and the table's path
        F10TableFragment.startWithSinglePage(RuntimeEnvironment.getApplication(), "SH600000", 0, "浦发银行-公司资料");
        texts = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500));
        assertTrue(texts.toString(), texts.containsAll(List.of("上海浦东发展银行股份有限公司", "10.00元", "40000万股")));

        // the old profile tab's industry comparison, read by the symbol and its industry code
        args = new android.os.Bundle();
        args.putParcelable("extra_stock", new StockQuote("SH600000", "浦发银行", 11));
        args.putString("extra_industry_code", "S4801");
        texts = ProgramHost.visibleTexts(ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                IndustryComparisonFragment.class, args), 1500));
        assertTrue(texts.toString(), texts.containsAll(List.of("银行（2家）", "平安银行", "1.55", "浦发银行", "1.45")));
    }

    /** A HK company's profile fills its 基本资料 table with the Chinese and English names beside their titles. */
    @Test
    public void hkCompanyProfileFillsItsBasicInfoTable() throws Exception {
        Activity profile = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), F10HKCompanyDetailActivity.class)
                .putExtra("extra_stock", new StockQuote("00700", "腾讯控股", 30)), 1500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(profile).contains("3.70"));
        List<String> texts = ProgramHost.visibleTexts(profile);
        // the English name stands once in the company's lines and once in the table
        assertTrue(texts.toString(), texts.containsAll(List.of("公司名称", "英文名称"))
                && java.util.Collections.frequency(texts, "Stand-in Holdings Ltd.") == 2);
    }

    private static List<String> profile(String name, String symbol, int type) throws Exception {
        Stock stock = new Stock(name, symbol);
        stock.setType(type);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        tapProfileTab(detail);
        assertTrue(ProgramHost.visibleTexts(detail).toString(), ProgramHost.visibleTexts(detail).contains("每股净资产"));
        tapTitle(detail, "公司简介");
        return ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500));
    }

    /** A HK stock's profile tab shows its shareholders, executives and dividends under their column titles; its holders title opens the buy-backs and main holders. */
    @Test
    public void hkProfileTabShowsHkLists() throws Exception {
        Stock stock = new Stock("腾讯控股", "00700");
        stock.setType(30);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        tapProfileTab(detail);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("股东名称", "示例控股有限公司", "26.50%",
                "高管", "陈伟", "执行董事", "末期息每股3.40港元")));

        tapTitle(detail, "股东");
        Activity holders = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(holders).contains("250000万"));
        texts = ProgramHost.visibleTexts(holders);
        assertTrue(texts.toString(), texts.containsAll(List.of("回购日期", "2025-12-16", "100.0万", "示例控股有限公司", "250000万")));

        // its industry opens the table of that industry's stocks
        tapTitle(detail, "恒生指数成份");
        texts = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2500));
        assertTrue(texts.toString(), texts.containsAll(List.of("恒生指数成份", "腾讯控股", "380.20")));
    }

    /** The HK dividends opened to show them all list each of a stock's six dividends, not the first five alone. */
    @Test
    public void hkDividendsShownInFullListEveryDividend() throws Exception {
        ProgramHost.server().setRoute("/test/hk_dividends_add", "{\"add\":\"hk_dividends\",\"split\":\"divdstep\",\"split_as\":\"divdstep\"}");
        new URL("http://127.0.0.1:" + ProgramHost.server().port() + "/test/hk_dividends_add.json?symbol=00005&divdstep="
                + "%E6%B4%BE1,%E6%B4%BE2,%E6%B4%BE3,%E6%B4%BE4,%E6%B4%BE5,%E6%B4%BE6").openStream().close();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("quote", new StockQuote("00005", "汇丰控股", 30));
        args.putBoolean("isAll", true);
        List<String> texts = ProgramHost.visibleTexts(ProgramHost.run(SingleFragmentActivity.newIntent(RuntimeEnvironment.getApplication(),
                F10HKDividendFragment.class, args), 1500));
        assertTrue(texts.toString(), texts.containsAll(List.of("派1", "派5", "派6")));
    }

    /** A US stock's profile tab shows its holders, holding changes, executives and dividends; their titles open the full shareholder and holding-change screens. */
    @Test
    public void usProfileTabOpensHolderAndChangeScreens() throws Exception {
        Stock stock = new Stock("Apple", "AAPL");
        stock.setType(0);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        tapProfileTab(detail);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Stand-in Capital", "持股变动", "Stand-in Insider",
                "John Stand-in", "300.00万", "每股派0.25美元")));

        tapTitle(detail, "股东");
        Activity holders = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(holders);
        assertTrue(texts.toString(), texts.containsAll(List.of("股本变动", "148.40亿", "1拆4", "Stand-in Capital")));

        tapTitle(detail, "持股变动");
        Activity changes = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(changes);
        assertTrue(texts.toString(), texts.containsAll(List.of("Stand-in Insider", "2025-11-17")));

        tapTitle(detail, "行业对比");
        texts = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500));
        assertTrue(texts.toString(), texts.containsAll(List.of("Apple—行业对比", "科技硬件", "行业平均", "6.50")));
    }
}
