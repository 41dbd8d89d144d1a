/*
 * Runs WinnerslistActivity against ProgramHost's server with its seeded routes. The first test
 * opens the day's list, follows a stock to its details and a trader to its department screen, then
 * picks a calendar day that has no list. The second test delays the list route, destroys the
 * screen before the answer comes, and puts the seeded route back.
 */
package com.sollenex.android.stock.winnerslist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WinnerslistActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Every test of the class shares this server, so changed routes must be restored.
        ProgramHost.startServer();
    }

    /** The day's list shows its totals and stocks; a stock opens its list details, a trader there its department. */
    @Test
    public void listOpensStockDetailsAndDepartment() throws Exception {
        Activity list = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), WinnerslistActivity.class), 1500);
        List<String> texts = ProgramHost.visibleTexts(list);
        // The totals, counts and names all come from the seeded /winners/list answer.
        assertTrue(texts.toString(), texts.containsAll(List.of("沪深两市: 2", "1.25亿", "5.60亿", "全部(2)", "机构(1)", "浦发银行", "平安银行")));

        ProgramHost.clickText(list, "浦发银行");
        // The click on the stock only starts an intent; it is read from the application and
        // launched here.
        Activity details = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行-龙虎榜", "日涨幅偏离值达7%", "中信证券上海分公司", "1.20亿")));

        ProgramHost.clickText(details, "中信证券上海分公司");
        Activity department = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(department);
        assertTrue(texts.toString(), texts.containsAll(List.of("中信证券上海分公司", "营业部详情", "上榜次数", "近一月", "3.20亿")));

        // A day picked in the calendar selects that day's list, here none.
        ProgramHost.tap(list.findViewById(R.id.iv_calendar));
        // The list screen is still alive after the details and department screens were opened, so
        // its calendar can be used.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(list).contains("10"));
        ProgramHost.clickText(list, "10");
        // Picking a day reloads the list, so the test waits for the empty tab count before
        // checking the header.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(list).contains("全部(0)"));
        assertTrue(ProgramHost.visibleTexts(list).containsAll(List.of("2025-12-10", "沪深两市: 0", "全部(0)")));
    }

    /** Leaving the screen before the list has come: the late answer finds the views gone and is dropped. */
    @Test
    public void listComingAfterLeavingIsDropped() throws Exception {
        // The delay is added as a property of the parsed seed body, keeping the rest of the answer
        // unchanged.
        JsonObject late = new JsonParser().parse(ProgramHost.seedRoute("/winners/list")).getAsJsonObject();
        late.addProperty("delay_ms", 3000);
        ProgramHost.server().setRoute("/winners/list", late.toString());
        try {
            // The request goes out during setup, and the screen is destroyed within the 3000
            // delay.
            Robolectric.buildActivity(WinnerslistActivity.class).setup().pause().stop().destroy();
            // The assertion fails the test if the delayed request has not finished within the
            // host's bound.
            assertTrue(ProgramHost.waitUntil(ProgramHost::settled));
            ProgramHost.idle(500);
        } finally {
            // Restored in finally, so later tests get the seeded list even when this one fails.
            ProgramHost.server().setRoute("/winners/list", ProgramHost.seedRoute("/winners/list"));
        }
    }
}
