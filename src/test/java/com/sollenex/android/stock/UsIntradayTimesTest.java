package com.sollenex.android.stock;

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
import com.sollenex.android.stockchart.view.StockChartView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A US index's and a US stock's intraday chart reads New York's trading hours under its points; their pages go by New York's time. */
@RunWith(RobolectricTestRunner.class)
public class UsIntradayTimesTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void intradayAxisReadsNewYorkHours() throws Exception {
        Stock index = new Stock("道琼斯", ".DJI");
        index.setType(3);
        List<String> drawn = axis(index);
        assertTrue(drawn.toString(), drawn.contains("09:30") && drawn.contains("11:00"));
        drawn = axis(new Stock("Apple", "AAPL"));
        assertTrue(drawn.toString(), drawn.contains("09:30") && drawn.contains("13:00"));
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

    private static List<String> axis(Stock stock) throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 1000);
        StockChartView[] chart = new StockChartView[1];
        ProgramHost.waitUntil(() -> (chart[0] = find(shown.getWindow().getDecorView(), StockChartView.class)) != null && chart[0].getDataSize() > 0);
        List<String> drawn = new ArrayList<>();
        chart[0].draw(new Canvas(Bitmap.createBitmap(Math.max(chart[0].getWidth(), 1), Math.max(chart[0].getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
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
