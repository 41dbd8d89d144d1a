package com.sollenex.android.stockchart.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;

import com.sollenex.android.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockChartViewTest {

    /**
     * Prices 10.2, 9.9, 10.5 over a previous close of 10: the regular session's axis is even around
     * the close, 10.5 at the top, 9.5 at the bottom of the top chart; the volume chart below runs
     * from the largest volume at its top to 0 at its bottom.
     */
    @Test
    public void priceAtYInvertsTheDrawnScale() {
        StockChartView view = new StockChartView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ChartStock stock = new ChartStock("SH600000");
        stock.setType(11);
        stock.setLastClose(10);
        view.setStock(stock);
        TimeSharingList list = new TimeSharingList();
        list.lastClose = 10;
        list.items = new ArrayList<>();
        double[] prices = {10.2, 9.9, 10.5};
        for (int i = 0; i < prices.length; i++) {
            TimeSharing point = new TimeSharing();
            point.current = prices[i];
            point.avgPrice = 10.1;
            point.volume = 100L * (i + 1);
            list.items.add(point);
        }
        view.setData(list);
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        float h = view.topChartHeight;
        assertEquals(10.5, view.priceAtY(0), 1e-4);
        assertEquals(10.0, view.priceAtY(h / 2), 1e-4);
        assertEquals(9.5, view.priceAtY(h), 1e-4);
        assertEquals(10.25, view.priceAtY(h / 4), 1e-4);

        float top = view.sectionTops.get(0);
        float bottom = view.sectionBottoms.get(0);
        assertEquals(300.0, view.priceAtY(top + 0.01f), 0.1);
        assertEquals(150.0, view.priceAtY((top + bottom) / 2), 0.1);
        assertEquals(0.0, view.priceAtY(top - 1), 1e-9); // the gap between the charts
    }
}
