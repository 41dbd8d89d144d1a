package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.view.KlineChartView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A seed stock's page shows its quote and the tabs of its type; picking day K draws the K-line. */
    @Test
    public void detailShowsQuoteTabsAndSwitchesPeriod() throws Exception {
        Stock stock = new Stock("浦发银行", "SH600000");
        stock.setType(11);
        StockDetailActivity shown = (StockDetailActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                StockDetailActivity.class).putExtra("extra_stock", stock), 2000);
        List<String> texts = ProgramHost.visibleTexts(shown);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "10.12", "+1.20%", "资金", "简况", "财务")));
        assertFalse(texts.contains("讨论"));

        ((View) find(shown.getWindow().getDecorView(), "日K").getParent()).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("day", shown.getPeriod());
        KlineChartView kline = kline(shown.getWindow().getDecorView());
        assertEquals(View.VISIBLE, kline.getVisibility());
        assertEquals(12, kline.getData().size());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static KlineChartView kline(View view) {
        if (view instanceof KlineChartView) {
            return (KlineChartView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KlineChartView found = kline(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
