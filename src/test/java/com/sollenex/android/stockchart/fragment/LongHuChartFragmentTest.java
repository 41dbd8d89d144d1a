package com.sollenex.android.stockchart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.base.preferences.ChartIndicatorSettings;
import com.sollenex.android.stock.chart.StockChartDataSource;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The top-traders chart, set up as the top-traders list sets it up, draws the stock's K-line and
 * marks the candles that the server's events name: on the seed, one day on the list with a buying
 * branch.
 */
@RunWith(RobolectricTestRunner.class)
public class LongHuChartFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void klineCarriesTheServersEvents() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChartStock stock = new ChartStock("SH600000");
        stock.setType(11);
        BaseLongHuChartFragment fragment = new BaseLongHuChartFragment();
        Bundle args = new Bundle();
        args.putParcelable(BaseLongHuChartFragment.EXTRA_STOCK, stock);
        fragment.setArguments(args);
        fragment.setClient(new StockChartDataSource(() -> true));
        fragment.setKlineConfigGetter(() -> ChartIndicatorSettings.klineSetting(activity));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.updateStock(stock, false, "longhu", "");

        long end = System.currentTimeMillis() + 5000;
        while (!marked(fragment.klineChartView.getData()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<KlineData> data = fragment.klineChartView.getData();
        assertEquals(12, data.size());
        for (KlineData k : data) {
            boolean listed = k.timestamp == 1765670400000L;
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
}
