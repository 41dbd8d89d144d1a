/*
 * Opens the margin-trading center and checks that it lists the stock, industry and concept
 * rankings with a sample row. It then switches the summary chart to its "融资买入" tab and waits for
 * the chart's label to change. Last, it taps the search box, checks the recorded intent's target
 * and runs that screen to see its title. The server is started once for the class.
 */
package com.sollenex.android.stock.quotecenter.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuoteCenterMarginTradingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The center lists the server's margin rankings by stock, industry and concept; its search box opens the search screen. */
    @Test
    public void centerListsRankingsAndOpensSearch() throws Exception {
        Activity center = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), QuoteCenterMarginTradingActivity.class), 1500);
        List<String> texts = ProgramHost.visibleTexts(center);
        // Besides the three ranking titles, one stock row's values must show, which proves the
        // server's answer was parsed.
        assertTrue(texts.toString(), texts.containsAll(List.of("个股两融数据榜", "行业两融数据榜", "概念两融数据榜", "浦发银行", "3.56亿", "8.20%")));

        // the summary's switch shows the chart of the tab touched
        View summary = (View) center.findViewById(R.id.line_chart_container).getParent();
        ProgramHost.tap(ProgramHost.withText(summary.findViewById(R.id.switch_button), "融资买入"));
        // The chart redraws after the tap, so the test polls for its axis label and asserts that
        // the wait succeeded.
        assertTrue(ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(center).contains("融资买入(亿)")));

        ProgramHost.tap(center.findViewById(R.id.search_tv));
        // The tap only records the intent under Robolectric; its target is checked here, then the
        // screen is run to confirm it opens.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MarginTradingSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(ProgramHost.visibleTexts(ProgramHost.run(search, 1000)).contains("融资融券"));
    }
}
