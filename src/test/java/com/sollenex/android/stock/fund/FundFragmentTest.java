/*
 * Three tests run screens against the local server, which is started once for the class. The first
 * opens a fund's detail page, then its rankings and its landscape chart. The second goes from the
 * launcher through search to a bond fund and its NAV history screens. The third overrides the
 * NAV-history answer so one day has an empty change. Under Robolectric, a tap records the intent
 * it would start instead of starting it. The tests read that intent with getNextStartedActivity,
 * check its target and launch it with ProgramHost.run. Each route override is restored in a
 * finally block, so later tests see the seeded data.
 */
package com.sollenex.android.stock.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.FundNvHistoryActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.stockdetail.StockDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FundFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A fund's page shows its NAV and growths; "more" opens its rankings under their title bar, the chart's full screen its landscape chart. */
    @Test
    public void fundDetailShowsNavAndOpensRankAndLandscapeChart() throws Exception {
        Stock stock = new Stock("Stand-in Growth Fund", "F000001");
        // The detail activity decides from the stock's type which page to build; this test relies
        // on type 13 producing the fund page.
        stock.setType(13);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("1.2345", "+0.52%", "近一年 12.50%")));

        ProgramHost.tap(ProgramHost.waitFor(detail, "更多业绩表现"));
        // This is the intent the tap on "更多业绩表现" recorded; its target is checked before the screen
        // is run.
        Intent rank = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FundRankActivity.class.getName(), rank.getComponent().getClassName());
        Activity ranks = ProgramHost.run(rank, 1000);
        // The rank rows arrive after the screen starts, so the test waits for them before
        // asserting; the assertion message then lists every visible text if a value is missing.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(ranks).containsAll(List.of("近一年", "+12.50%", "120/980", "成立以来", "+113.45%")));
        texts = ProgramHost.visibleTexts(ranks);
        assertTrue(texts.toString(), texts.containsAll(List.of("近一年", "+12.50%", "120/980", "成立以来", "+113.45%")));
        // the title bar, with its back arrow, stands above the rows
        int[] back = new int[2];
        int[] row = new int[2];
        // getLocationInWindow fills [x, y]; a smaller y means higher on screen, so the back arrow
        // must have a smaller y than the "近一个月" row.
        ranks.findViewById(R.id.action_back).getLocationInWindow(back);
        ProgramHost.withText(ranks.getWindow().getDecorView(), "近一个月").getLocationInWindow(row);
        assertTrue(back[1] + " " + row[1], back[1] < row[1]);
        // each period's cells stand in one row, in columns under the column titles
        assertTrue(texts.toString(), texts.containsAll(List.of("阶段", "涨幅", "同类排名")));
        int[] cell = new int[2];
        int[] title = new int[2];
        ProgramHost.withText(ranks.getWindow().getDecorView(), "近一年").getLocationInWindow(row);
        ProgramHost.withText(ranks.getWindow().getDecorView(), "120/980").getLocationInWindow(cell);
        ProgramHost.withText(ranks.getWindow().getDecorView(), "同类排名").getLocationInWindow(title);
        // Equal y places "近一年" and "120/980" on one row. The larger x puts the cell to the right
        // of its label, and the smaller y of "同类排名" puts the column title above the row.
        assertTrue(row[1] + " " + cell[1] + " " + title[1], row[1] == cell[1] && title[1] < row[1] && cell[0] > row[0]);

        // The chart has no text to find it by, so the test reaches it through the detail
        // fragment's fund fragment field.
        StockDetailFragment page = (StockDetailFragment) ((StockDetailActivity) detail).getSupportFragmentManager()
                .findFragmentById(R.id.stock_detail_fragment_container);
        ProgramHost.tap(page.mFundFragment.mLineChartView);
        Intent landscape = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FundBigChartActivity.class.getName(), landscape.getComponent().getClassName());
        Activity big = ProgramHost.run(landscape, 1000);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(big).containsAll(List.of("Stand-in Growth Fund", "1.2345 (+0.52%)")));
        texts = ProgramHost.visibleTexts(big);
        assertTrue(texts.toString(), texts.containsAll(List.of("Stand-in Growth Fund", "1.2345 (+0.52%)")));
    }

    /** The bond fund, found by the search, shows its NAV tab's latest values; the tab's title opens the full history, as does the second history screen. */
    @Test
    public void navHistoryScreensListValues() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.tap(main.findViewById(R.id.tv_search));
        Activity search = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 500);
        ((EditText) search.findViewById(R.id.search_input_text)).setText("Bond");
        ProgramHost.tap(ProgramHost.waitFor(search, "Stand-in Bond Fund"));
        Activity detail = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2000);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("净值", "简况", "2026-12-16", "1.0512", "+0.05%", "-0.02%")));

        // the page is dragged until the title below the rows stands above the floating menu
        View title = detail.findViewById(R.id.history_nav_title);
        int[] at = new int[2];
        int[] menu = new int[2];
        // The menu's position is read only once, before the loop, so the loop counts on the menu
        // staying put while the page scrolls.
        detail.findViewById(R.id.floating_action_view).getLocationInWindow(menu);
        // Each poll reads the title's window position. The loop stops once the title's vertical
        // centre is above the menu's top; otherwise it drags the content up. The drag is at most
        // 300 px and shrinks near the top: a title at y=1000 drags by -300, one at y=350 by -200.
        assertTrue(ProgramHost.waitUntil(() -> {
            title.getLocationInWindow(at);
            if (at[1] + title.getHeight() / 2 < menu[1]) {
                return true;
            }
            ProgramHost.drag(detail.findViewById(R.id.main_content), -Math.min(at[1] - 150, 300));
            return false;
        }));
        ProgramHost.tap(title);
        // Tapping the title recorded an intent for the full history, which is launched here before
        // its texts are read.
        texts = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000));
        assertTrue(texts.toString(), texts.containsAll(List.of("历史净值", "2026-12-16", "1.0512", "2026-12-14", "-0.02%")));

        // The second history screen takes the fund's symbol with its "F" prefix under
        // "extra_fund_symbol". The screen in the next test takes the bare code "110011" under
        // "code".
        texts = ProgramHost.visibleTexts(ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FundNvHistoryActivity.class)
                .putExtra("extra_fund_symbol", "F110011"), 1000));
        assertTrue(texts.toString(), texts.containsAll(List.of("2026-12-16", "1.0512", "2026-12-14", "1.0506")));
    }

    /** The full NAV history shows a day without a change yet (its percentage empty, as on a fund's first day) as "--", under the days that have one. */
    @Test
    public void navHistoryShowsADayWithoutChange() throws Exception {
        // The second item's percentage is an empty string, the case the page must render as "--".
        ProgramHost.server().setRoute("/fund/nav_history", "{\"body\": {\"result_code\": 0, \"data\": {\"current_page\": 1, \"items\": ["
                + "{\"date\": \"2026-12-16\", \"nav\": \"1.0512\", \"percentage\": \"0.05\"}, {\"date\": \"2026-12-15\", \"nav\": \"1.0000\", \"percentage\": \"\"}]}}}");
        try {
            List<String> texts = ProgramHost.visibleTexts(ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FundNavHistoryActivity.class)
                    .putExtra("code", "110011"), 1000));
            assertTrue(texts.toString(), texts.containsAll(List.of("2026-12-16", "+0.05%", "2026-12-15", "1.0000")));
            // The change cell follows the NAV in visible order, so the text right after "1.0000"
            // is that day's change.
            assertEquals(texts.toString(), "--", texts.get(texts.indexOf("1.0000") + 1));
        } finally {
            ProgramHost.server().setRoute("/fund/nav_history", ProgramHost.seedRoute("/fund/nav_history"));
        }
    }
}
