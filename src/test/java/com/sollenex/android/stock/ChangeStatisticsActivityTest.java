package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.base.util.PriceFormatter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeStatisticsActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The limit-up count of the statistics opens the limit-up tab with the server's stocks, price, change and time of limit-up. */
    @Test
    public void limitUpTabShowsTheServersStocks() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeStatisticsActivity.start(caller, "up");
        Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(statistics).containsAll(List.of("浦发银行", "11.00", "+10.00%", "13:30")));
        List<String> texts = ProgramHost.visibleTexts(statistics);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "11.00", "+10.00%", "13:30")));
    }

    /** While the market is open, a limit-up tab that opened empty shows a stock once it reaches the limit. */
    @Test
    @Config(instrumentedPackages = "com.sollenex.android.base.util.PriceFormatter", shadows = MarketOpen.class)
    public void emptyLimitUpTabShowsAStockThatReachesTheLimit() throws Exception {
        ProgramHost.server().setRoute("/up/down_break_stocks", "{\"body\":[]}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeStatisticsActivity.start(caller, "up");
        Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
        ProgramHost.server().setRoute("/up/down_break_stocks", ProgramHost.seedRoute("/up/down_break_stocks"));
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(statistics).contains("浦发银行"));
        assertTrue(ProgramHost.visibleTexts(statistics).toString(), ProgramHost.visibleTexts(statistics).contains("浦发银行"));
    }

    /** The clock within the Shanghai trading hours, whenever the test runs. */
    @Implements(PriceFormatter.class)
    public static class MarketOpen {
        @Implementation
        public static boolean shouldPollQuotes() {
            return true;
        }
    }
}
