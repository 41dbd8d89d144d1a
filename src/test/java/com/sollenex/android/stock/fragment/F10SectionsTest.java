package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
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

    /** A bank that is not the first seeded has its 行业对比: its radar, and the list of the members against their average. */
    @Test
    public void everyIndustryMemberHasItsComparison() throws Exception {
        Activity detail = profile("招商银行", "SH600036");
        View radar = detail.findViewById(R.id.f10_industry_compare_radar);
        assertTrue(radar.isShown() && radar.getHeight() > 0);
        ProgramHost.clickText(detail, "行业对比");
        List<String> texts = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500));
        assertTrue(texts.toString(), texts.containsAll(List.of("招商银行—行业对比", "银行", "2/3", "行业平均", "1.50", "招商银行", "平安银行", "浦发银行")));

        // the radar plots the first member as the stock's own figures
        List<JsonObject> answers = new ArrayList<>();
        ApiSession.getHttpClient().getIndustryCompare("SZ000001", "CN", "single", new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject answer) {
                answers.add(answer.getAsJsonObject("data"));
            }
        });
        ProgramHost.waitUntil(() -> answers.size() == 1);
        assertEquals("SZ000001", answers.get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("symbol").getAsString());
    }

    /** The top ten and the circulating holders are each their own rows; the full list shows another period's. */
    @Test
    public void holderTabsAndPeriodsShowTheirRows() throws Exception {
        Activity detail = profile("浦发银行", "SH600000");
        ProgramHost.clickText(detail, "十大股东");
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("中国移动通信集团广东有限公司") && !texts.contains("香港中央结算有限公司"));
        ProgramHost.clickText(detail, "十大流通股东");
        texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("香港中央结算有限公司") && !texts.contains("中国移动通信集团广东有限公司"));

        ProgramHost.clickText(detail, "股东");
        Activity holders = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        View halfYear = ProgramHost.withText(holders.findViewById(R.id.shareholder_top10_switchbtns), "2025中报");
        while (!halfYear.hasOnClickListeners()) {
            halfYear = (View) halfYear.getParent();
        }
        halfYear.performClick();
        ProgramHost.waitFor(holders, "富德生命人寿保险股份有限公司");
        texts = ProgramHost.visibleTexts(holders);
        assertFalse(texts.toString(), texts.contains("中国移动通信集团广东有限公司"));
    }
}
