package com.sollenex.android.stockchart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.view.LongHuChartView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The top-traders page draws the stock's K-line and marks the candles that the server's events
 * name: on the seed, one day on the list with a buying branch.
 */
@RunWith(RobolectricTestRunner.class)
public class LongHuChartFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void klineCarriesTheServersEvents() throws Exception {
        Stock stock = new Stock("浦发银行", "SH600000");
        stock.setType(11);
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), LongHuListDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        assertTrue(ProgramHost.visibleTexts(shown).contains("浦发银行-龙虎榜"));

        LongHuChartView chart = find(shown.getWindow().getDecorView());
        ProgramHost.waitUntil(() -> marked(chart.getData()));
        assertEquals(12, chart.getData().size());
        for (KlineData k : chart.getData()) {
            boolean listed = k.timestamp == 1765843200000L;
            assertEquals(listed, k.longhu);
            assertEquals(listed, k.bb);
            assertFalse(k.bs);
        }
    }

    private static boolean marked(List<KlineData> data) {
        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.get(i).longhu) {
                return true;
            }
        }
        return false;
    }

    private static LongHuChartView find(View view) {
        if (view instanceof LongHuChartView) {
            return (LongHuChartView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LongHuChartView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
