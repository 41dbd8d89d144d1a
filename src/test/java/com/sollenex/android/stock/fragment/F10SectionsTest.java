/*
 * Opens a stock's detail screen on its 简况 profile section and checks the shareholder blocks. The
 * two top-ten tabs must switch between rows that do not overlap, and the full holders screen must
 * switch periods. The profile helper builds the detail intent with type 11 and clicks into the
 * profile. The holders screen's intent is taken from the application's shadow, because that is
 * where the click records it.
 */
package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class F10SectionsTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static Activity profile(String name, String symbol) throws Exception {
        Stock stock = new Stock(name, symbol);
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        ProgramHost.clickText(detail, "简况");
        return detail;
    }

    /** The top ten and the circulating holders are each their own rows; the full list shows another period's. */
    @Test
    public void holderTabsAndPeriodsShowTheirRows() throws Exception {
        Activity detail = profile("浦发银行", "SH600000");
        ProgramHost.clickText(detail, "十大股东");
        List<String> texts = ProgramHost.visibleTexts(detail);
        // Each tab must show its own holder and not the other tab's, so a tab that kept the
        // previous rows would fail.
        assertTrue(texts.toString(), texts.contains("中国移动通信集团广东有限公司") && !texts.contains("香港中央结算有限公司"));
        ProgramHost.clickText(detail, "十大流通股东");
        texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("香港中央结算有限公司") && !texts.contains("中国移动通信集团广东有限公司"));

        // Clicking the plain 股东 heading starts the full holders screen; Robolectric only records
        // it, and run brings it up.
        ProgramHost.clickText(detail, "股东");
        Activity holders = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        View halfYear = ProgramHost.withText(holders.findViewById(R.id.shareholder_top10_switchbtns), "2025中报");
        // The period label itself may not carry the click listener, so the walk climbs through its
        // parents until it reaches the view that has one.
        while (!halfYear.hasOnClickListeners()) {
            halfYear = (View) halfYear.getParent();
        }
        halfYear.performClick();
        // Waiting for a holder of the chosen period shows that its rows have loaded; a holder of
        // the earlier period must then be gone.
        ProgramHost.waitFor(holders, "富德生命人寿保险股份有限公司");
        texts = ProgramHost.visibleTexts(holders);
        assertFalse(texts.toString(), texts.contains("中国移动通信集团广东有限公司"));
    }
}
