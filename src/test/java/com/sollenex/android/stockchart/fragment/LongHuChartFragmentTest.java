package com.sollenex.android.stockchart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.view.LongHuChartView;

import java.util.ArrayList;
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

    /** Each drag of the candles near the oldest asks for older ones, also after an answer with none. */
    @Test
    public void dragAfterEmptyLoadMoreAsksAgain() throws Exception {
        Stock stock = new Stock("浦发银行", "SH600000");
        stock.setType(11);
        FragmentActivity shown = (FragmentActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), LongHuListDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        BaseLongHuChartFragment chart = (BaseLongHuChartFragment) shown.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag");
        ProgramHost.waitUntil(() -> chart.klineChartView.getData() != null && chart.klineChartView.getData().size() > 0);
        List<String> begins = new ArrayList<>();
        chart.setClient(ChartFragmentTest.recordingBegins(begins));
        // the seed's oldest candle is the first: the first drag's answer holds none, and a drag after it asks again
        dragRight(chart.eventView);
        assertTrue(begins.toString(), ProgramHost.waitUntil(() -> {
            dragRight(chart.eventView);
            return begins.size() == 2;
        }, 5000));
        assertEquals(List.of("1764547199999", "1764547199999"), begins);
    }

    /** Drags a finger through the window 100 px right across the middle of the chart's top (the part of it on screen, past the swipe-back edge), as ProgramHost.drag does, without waiting. */
    private static void dragRight(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() * 2 / 3f - 50;
        float y = at[1] + 20;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + 10 * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x + 100, y, 0));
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
