/*
 * Drives the app from its launcher screen to the market tab's plates page and checks the industry
 * chart pager in two cases. With the seeded chart data, the pager's second page must show the
 * concept inflow title and a chart with a real height. With an empty chart answer, the page must
 * stay up. The second test changes the route before launch and restores the seeded answer in
 * finally, so the first test sees the usual data whichever order they run in.
 */
package com.sollenex.android.stock.adapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuoteCenterIndustryChartAdapterTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The market tab's plates page charts the server's net inflows of the concept and area plates. */
    @Test
    public void platesPageChartsInflows() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab index 2 is the market tab; clicking its 板块 text opens the plates page.
        ProgramHost.clickText(main, "板块");
        ViewPager[] found = {null};
        // The chart wrapper and its pager exist only after a load, so the lookup runs inside the
        // poll and is kept in found[0]. The pager is accepted only once its adapter holds at least
        // three pages, because page 1 is selected next.
        ProgramHost.waitUntil(() -> (found[0] = main.findViewById(R.id.quote_center_industry_chart_wrapper) == null ? null
                    : (ViewPager) main.findViewById(R.id.quote_center_industry_chart_wrapper).findViewById(R.id.viewPager)) != null
                && found[0].getAdapter() != null && found[0].getAdapter().getCount() >= 3);
        ViewPager pager = found[0];
        pager.setCurrentItem(1);
        ProgramHost.waitFor(main, "概念主力净流入(亿)");
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("概念主力净流入(亿)"));
        // The view tagged 0003 is looked up inside the pager; non-zero heights show that the pager
        // and that chart were laid out, not just created.
        View chart = pager.findViewWithTag("0003");
        assertTrue(pager.getHeight() > 0 && chart.getHeight() > 0);
    }

    /** A plates chart answered with no items leaves the page's plate list shown and the app running. */
    @Test
    public void emptyChartAnswerKeepsPlatesPage() throws Exception {
        // The route is set before the launcher opens, so the very first chart request already gets
        // a zero count and an empty item list.
        ProgramHost.server().setRoute("/industry/chart", "{\"body\":{\"data\":{\"count\":0,\"items\":[]}}}");
        try {
            Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
            ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
            ProgramHost.clickText(main, "板块");
            // The empty case has no text to wait for, so the main loop idles for a fixed span
            // before checking that the page's own tab text is still shown.
            ProgramHost.idle(3000);
            List<String> texts = ProgramHost.visibleTexts(main);
            assertTrue(texts.toString(), texts.contains("板块"));
        } finally {
            ProgramHost.server().setRoute("/industry/chart", ProgramHost.seedRoute("/industry/chart"));
        }
    }
}
