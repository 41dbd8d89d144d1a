/*
 * Tests the finance tab of 浦发银行's detail page, which the financeTab helper opens by clicking "财务".
 * One test uses the seeded answers. Two replace a route first, the balance answer or the org-type
 * answer, and restore the seeded answer in a finally block so later tests are unaffected.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDPageFinanceFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The finance tab shows the reports' indicators; the main-business title opens its breakdown. */
    @Test
    public void financeTabShowsIndicatorsAndOpensMainBusiness() throws Exception {
        Activity detail = financeTab();
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("主要指标(CNY)", "净资产收益率", "2021年报", "11.20%", "利润表(CNY)", "资产负债表(CNY)")));

        // Clicking the section title records an intent for the breakdown screen, which is then run
        // and read.
        ProgramHost.clickText(detail, "主营业务构成(CNY)");
        Activity business = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(business);
        assertTrue(texts.toString(), texts.containsAll(List.of("公司金融业务", "559.00亿", "43.00%")));
    }

    /** Liabilities of a smaller scale than the assets show in the assets' unit, which their legend names. */
    @Test
    public void balanceLiabilitiesShowInTheAssetsUnit() throws Exception {
        // Assets of 2.0e8 are 2.00 in 亿 (1e8), and liabilities of 5.0e7 are 0.50 in the same unit.
        // Both legends therefore read "(亿元)", and a ratio of 0.25 shows as "25.00%".
        ProgramHost.server().setRoute("/finance/balance", "{\"body\":{\"data\":{\"last_report_name\":\"2026三季报\",\"currency\":\"CNY\","
                + "\"list\":[{\"report_name\":\"2026三季报\",\"total_assets\":[2.0e8,0.1],\"total_liab\":[5.0e7,0.1],\"asset_liab_ratio\":[0.25,0.0]}]}}}");
        try {
            Activity detail = financeTab();
            // The test waits for the ratio from the overridden answer before it reads the texts.
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(detail).contains("25.00%"));
            List<String> texts = ProgramHost.visibleTexts(detail);
            assertTrue(texts.toString(), texts.containsAll(List.of("总资产(亿元)", "总负债(亿元)", "2.00", "0.50", "25.00%")));
        } finally {
            ProgramHost.server().setRoute("/finance/balance", ProgramHost.seedRoute("/finance/balance"));
        }
    }

    /** An org-type answer whose data lacks org_type leaves the finance tab standing, its other sections shown. */
    @Test
    public void financeTabStandsWhenOrgTypeIsMissing() throws Exception {
        // The answer's data object is empty, so it has no org_type field.
        ProgramHost.server().setRoute("/stock/finance", "{\"body\":{\"data\":{}}}");
        try {
            Activity detail = financeTab();
            // The tab must still show its indicator, income and balance sections; the result of
            // the wait is asserted.
            assertTrue(ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(detail).containsAll(List.of("主要指标(CNY)", "利润表(CNY)", "资产负债表(CNY)"))));
        } finally {
            ProgramHost.server().setRoute("/stock/finance", ProgramHost.seedRoute("/stock/finance"));
        }
    }

    /** 浦发银行's detail, opened at its 财务 tab. */
    private static Activity financeTab() throws Exception {
        Stock stock = new Stock("浦发银行", "SH600000");
        // Type 11 is the type whose tab set includes FINANCE, as the tab controller's test
        // asserts, so the "财务" tab exists.
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        ProgramHost.clickText(detail, "财务");
        return detail;
    }
}
