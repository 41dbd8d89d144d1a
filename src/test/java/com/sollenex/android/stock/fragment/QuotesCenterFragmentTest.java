package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.HSBigDealListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuotesCenterFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * From the start, the market tab shows its markets, its rise-and-fall bars and the server's
     * ranks; its block-deal entrance shows the server's day of deals, amounts in 万 and rates as
     * percentages.
     */
    @Test
    public void marketTabShowsMarketsAndRanks() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ProgramHost.waitUntil(() -> main.findViewById(R.id.stock_hs_big_deal) != null);
        assertTrue(ProgramHost.visibleTexts(main).toString(), ProgramHost.visibleTexts(main).containsAll(
                List.of("策略选股", "龙虎榜", "年报季报", "财报日历", "大宗交易", "融资融券", "热股")));
        // the rise-and-fall bars stand below the index cards: the list scrolls down to them
        android.view.View bars = main.findViewById(R.id.ll_status_line).findViewById(R.id.chartView);
        android.widget.ListView hs = ranks(main.getWindow().getDecorView());
        ProgramHost.waitUntil(() -> {
            hs.scrollListBy(60);
            return bars.getHeight() > 0;
        });
        assertTrue(bars.getHeight() > 0);
        main.findViewById(R.id.stock_hs_big_deal).performClick();
        Activity deals = Robolectric.buildActivity(HSBigDealListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(deals).containsAll(List.of("2025-12-16", "1206.0万", "3.50%", "-0.69%")));
        assertTrue(ProgramHost.visibleTexts(deals).toString(),
                ProgramHost.visibleTexts(deals).containsAll(List.of("2025-12-16", "1206.0万", "3.50%", "-0.69%")));

        ProgramHost.waitUntil(() -> {
            android.widget.ListView list = ranks(main.getWindow().getDecorView());
            if (list != null) {
                list.setSelection(list.getHeaderViewsCount());
            }
            return ProgramHost.visibleTexts(main).contains("11.45");
        });
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("涨幅榜", "平安银行", "11.45", "-1.29%")));

        // the rank group's column titles open its full table, which the server fills with the group's rows
        ((android.view.View) main.findViewById(R.id.column_title_one).getParent()).performClick();
        Activity table = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 2000);
        texts = ProgramHost.visibleTexts(table);
        assertTrue(texts.toString(), texts.containsAll(List.of("涨幅榜", "浦发银行", "10.12", "平安银行", "11.45")));
    }

    /** The market tab's rise-and-fall line takes the server's buckets listed by type, the unchanged one before the totals: down, unchanged, up. */
    @Test
    public void riseFallLineTakesBucketsListedByType() throws Exception {
        ProgramHost.server().setRoute("/rise/fall_distribution", "{\"body\":{\"tag\":\"收盘\",\"timestamp\":1765868400000,\"items\":["
                + "{\"type\":4,\"name\":\"-3~0%\",\"count\":1503},{\"type\":5,\"name\":\"平\",\"count\":300},{\"type\":6,\"name\":\"0~3%\",\"count\":2160},"
                + "{\"type\":11,\"name\":\"上涨\",\"count\":2900},{\"type\":12,\"name\":\"下跌\",\"count\":1800}]}}");
        try {
            Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
            ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
            ProgramHost.waitUntil(() -> main.findViewById(R.id.ll_status_line) != null);
            android.view.View status = main.findViewById(R.id.ll_status_line);
            ProgramHost.waitUntil(() -> "1800".contentEquals(((android.widget.TextView) status.findViewById(R.id.tv_down_number)).getText()));
            assertEquals("2900", ((android.widget.TextView) status.findViewById(R.id.tv_up_number)).getText().toString());
            assertEquals(List.of(1800, 300, 2900), ((com.sollenex.android.common.widget.StateLineView) status.findViewById(R.id.state_line)).getBuilder().getValues());
        } finally {
            ProgramHost.server().setRoute("/rise/fall_distribution", ProgramHost.seedRoute("/rise/fall_distribution"));
        }
    }

    /** The market tab's fund side lists the week's best-selling funds with their NAV and day change. */
    @Test
    public void fundCentreListsWeeklySales() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ProgramHost.clickText(main, "基金");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).containsAll(List.of("Stand-in Growth Fund", "1.2345", "+0.52%", "Stand-in Bond Fund")));
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Stand-in Growth Fund", "1.2345", "+0.52%", "Stand-in Bond Fund")));
    }

    /** The fund page's rows open the fund's quote page. */
    @Test
    public void fundPageRowOpensFundQuote() throws Exception {
        Activity main = fundPage();
        ProgramHost.clickText(main, "Stand-in Growth Fund");
        Activity fund = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 2000);
        assertTrue(ProgramHost.visibleTexts(fund).toString(), ProgramHost.visibleTexts(fund).containsAll(List.of("Stand-in Growth Fund", "1.2345", "+0.52%")));
    }

    /** A fund type's column titles open that type's own ranks, by its sub-types. */
    @Test
    public void fundTypeTitleOpensItsRanks() throws Exception {
        Activity main = fundPage();
        ProgramHost.clickText(main, "最新价");
        Activity ranks = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 2000);
        assertTrue(ProgramHost.visibleTexts(ranks).toString(), ProgramHost.visibleTexts(ranks).containsAll(List.of("指数型", "Stand-in Growth Fund")));
    }

    /** On the US page, the industry board lists the server's US plates; its title opens the industry and concept tables. */
    @Test
    public void usPageShowsIndustryBoards() throws Exception {
        Activity main = market("美股");
        ProgramHost.waitFor(main, "+0.95%");
        assertTrue(ProgramHost.visibleTexts(main).toString(), ProgramHost.visibleTexts(main).contains("+0.95%"));
        android.view.View board = ProgramHost.withText(main.getWindow().getDecorView(), "+0.95%");
        while (ProgramHost.withText(board, "行业") == null) {
            board = (android.view.View) board.getParent();
        }
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        ProgramHost.withText(board, "行业").performClick();
        Activity table = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 2000);
        assertTrue(ProgramHost.visibleTexts(table).toString(), ProgramHost.visibleTexts(table).containsAll(List.of("银行", "云计算")));
    }

    /** On the US page, the hot US sections list the server's hot US stocks and the coming listings come soonest first. */
    @Test
    public void usPageShowsHotAndComingStocks() throws Exception {
        List<String> texts = expand(market("美股"), List.of("Stand-in Biotech", "12.50", "Stand-in Robotics", "18.00"), "热门美股", "热议美股", "即将上市");
        assertTrue(texts.toString(), texts.containsAll(List.of("Apple", "195.30", "+1.14%")));
        assertTrue(texts.toString(), texts.subList(texts.indexOf("即将上市"), texts.size())
                .containsAll(List.of("Stand-in Biotech", "12.50", "Stand-in Robotics", "18.00")));
        assertTrue(texts.toString(), texts.indexOf("Stand-in Biotech") < texts.indexOf("Stand-in Robotics"));
    }

    /** On the US page, the .IXIC index card reads 纳斯达克, and a tap on it opens that index's page. */
    @Test
    public void usIndexCardOpensIndex() throws Exception {
        Activity main = market("美股");
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.pager);
        // the pager slides to the chosen page in its draw passes, which the host does not run
        ProgramHost.waitUntil(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
        android.view.View card = ProgramHost.waitFor(main, "纳斯达克");
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        ProgramHost.tap(card);
        android.content.Intent index = shadowOf(main).getNextStartedActivity();
        List<com.sollenex.android.stock.model.Stock> stocks = index.getParcelableArrayListExtra("extra_stock_list");
        assertTrue(stocks.toString(), ".IXIC".equals(stocks.get(0).getSymbol()));
    }

    /** On the Hong Kong page, the hot sections list the server's Hong Kong stocks. */
    @Test
    public void hkPageShowsHotHkStocks() throws Exception {
        List<String> texts = expand(market("港股"), List.of("腾讯控股", "00700", "380.20", "+1.12%"), "热门港股", "热议港股");
        assertTrue(texts.toString(), texts.subList(texts.indexOf("热议港股"), texts.size())
                .containsAll(List.of("腾讯控股", "00700", "380.20", "+1.12%")));
        assertTrue(texts.toString(), !texts.contains("Apple"));
    }

    /** The launcher's market tab on its fund page. */
    private static Activity fundPage() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ProgramHost.waitUntil(() -> main.findViewById(R.id.pager) != null);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        ProgramHost.waitFor(main, "Stand-in Growth Fund");
        return main;
    }

    /** The launcher's market tab with the given market page chosen. */
    private static Activity market(String name) throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ProgramHost.clickText(main, name);
        return main;
    }

    /** Taps the chosen page's named section headers as they scroll into view, then answers the texts shown once the last section lists the wanted ones. */
    private static List<String> expand(Activity main, List<String> wanted, String... groups) throws Exception {
        List<String> left = new java.util.ArrayList<>(List.of(groups));
        List<String> shown = new java.util.ArrayList<>();
        int[] step = {0};
        ProgramHost.waitUntil(() -> {
            int i = step[0]++;
            android.support.v4.view.ViewPager pager = main.findViewById(R.id.pager);
            for (int j = 0; j < pager.getChildCount(); j++) {
                if (pager.getChildAt(j).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    android.widget.ListView list = ranks(pager.getChildAt(j));
                    list.setSelection(Math.min(i / 2, list.getCount() - 1));
                    for (int k = 0; k < list.getChildCount(); k++) {
                        for (String group : List.copyOf(left)) {
                            if (ProgramHost.withText(list.getChildAt(k), group) != null) {
                                list.performItemClick(list.getChildAt(k), list.getFirstVisiblePosition() + k, 0);
                                left.remove(group);
                            }
                        }
                    }
                    shown.clear();
                    texts(list, shown);
                }
            }
            int last = shown.indexOf(groups[groups.length - 1]);
            return left.isEmpty() && last >= 0 && shown.subList(last, shown.size()).containsAll(wanted);
        });
        return shown;
    }

    private static void texts(android.view.View view, List<String> shown) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            shown.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts(((android.view.ViewGroup) view).getChildAt(i), shown);
        }
    }

    /** The shown list that holds the rank sections below its headers. */
    private static android.widget.ListView ranks(android.view.View view) {
        if (view instanceof android.widget.ExpandableListView && view.isShown()) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = ranks(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
