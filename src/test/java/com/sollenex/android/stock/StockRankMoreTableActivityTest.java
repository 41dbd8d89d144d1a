package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockRankMoreTableActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** An industry opened from the market's industry list shows the server's stocks of it with their quotes. */
    @Test
    public void industryRankShowsItsStocks() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StockRankMoreTableActivity.startIndustryRank(caller, "S4801", "银行", "SW2014");
        Activity rank = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(rank).containsAll(List.of("银行", "浦发银行", "平安银行")));
        List<String> texts = ProgramHost.visibleTexts(rank);
        assertTrue(texts.toString(), texts.containsAll(List.of("银行", "浦发银行", "平安银行")));
    }

    /** The hot Hong Kong list, opened as its market section's header opens it, shows the server's hot Hong Kong stocks, not the US ones. */
    @Test
    public void hotRankShowsHotStocksOfItsMarket() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity rank = ProgramHost.run(StockRankMoreTableActivity.createRankIntent(caller, 21, "热门港股"), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(rank).containsAll(List.of("热门港股", "腾讯控股", "380.20", "+1.12%")));
        List<String> texts = ProgramHost.visibleTexts(rank);
        assertTrue(texts.toString(), texts.containsAll(List.of("热门港股", "腾讯控股", "380.20", "+1.12%")) && !texts.contains("Apple"));
    }
}
