package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.view.StockChartView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A US index's and a US stock's intraday chart reads New York's trading hours under its points; their pages go by New York's time. */
@RunWith(RobolectricTestRunner.class)
public class UsIntradayTimesTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The axis names the session's times where they fall: AAPL's under its points of those times, 道琼斯's morning under the whole session. */
    @Test
    public void intradayAxisReadsNewYorkHours() throws Exception {
        Stock index = new Stock("道琼斯", ".DJI");
        index.setType(3);
        StockChartView[] chart = new StockChartView[1];
        Map<String, Float> drawn = axis(index, chart);
        assertTrue(drawn.toString(), drawn.keySet().containsAll(List.of("09:30", "12:00", "16:00")) && !drawn.containsKey("11:00"));
        drawn = axis(new Stock("Apple", "AAPL"), chart);
        int under = 0;
        for (int i = 0; i < chart[0].getDataSize(); i++) {
            Float x = drawn.get(DensityUtil2.formatDate("HH:mm", "America/New_York", chart[0].getData().get(i).timestamp));
            assertTrue(i + " " + x + " " + chart[0].getXByIndex(i), x == null || Math.abs(x - chart[0].getXByIndex(i)) <= 3);
            under += x == null ? 0 : 1;
        }
        assertEquals(drawn.toString(), 3, under);
    }

    /** 标普500's page reads its close in New York's time, as the other US indexes do. */
    @Test
    public void usIndexPageReadsNewYorkTime() throws Exception {
        Stock index = new Stock("标普500", ".INX");
        index.setType(3);
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", index), 1000);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(shown).stream().anyMatch(text -> text.endsWith(" 美东时间")));
        List<String> texts = ProgramHost.visibleTexts(shown);
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("已收盘 ") && text.endsWith(" 美东时间")));
    }

    /** The texts that the stock's intraday chart draws, at their x, and the chart in chart[0]. */
    private static Map<String, Float> axis(Stock stock, StockChartView[] chart) throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 1000);
        ProgramHost.waitUntil(() -> (chart[0] = find(shown.getWindow().getDecorView(), StockChartView.class)) != null && chart[0].getDataSize() > 0);
        Map<String, Float> drawn = new HashMap<>();
        chart[0].draw(new Canvas(Bitmap.createBitmap(Math.max(chart[0].getWidth(), 1), Math.max(chart[0].getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.put(text, x);
            }
        });
        return drawn;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
