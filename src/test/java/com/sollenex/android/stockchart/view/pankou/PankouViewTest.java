package com.sollenex.android.stockchart.view.pankou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradePankou;
import com.sollenex.android.stockchart.trade.TradePankouData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The order book fed as the pankou query posts it: sell 5..1 above buy 1..5, missing levels "--".
 */
@RunWith(RobolectricTestRunner.class)
public class PankouViewTest {

    private static void post(String symbol, int levels) {
        List<StockTradePankou.PankouTradeItem> items = new ArrayList<>();
        for (int i = 0; i < levels; i++) {
            StockTradePankou.PankouTradeItem item = new StockTradePankou.PankouTradeItem();
            item.setSellPrice(10.01 + i * 0.01);
            item.setBuyPrice(9.99 - i * 0.01);
            item.setSellVolume(100L * (i + 1));
            item.setBuyVolume(200L * (i + 1));
            items.add(item);
        }
        StockTradePankou pankou = new StockTradePankou();
        pankou.setSymbol(symbol);
        pankou.setTradeItems(items);
        TradePankouData data = new TradePankouData(pankou);
        data.hasData = true;
        data.updateTime = symbol;
        EventBus.getDefault().postSticky(data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String price(View view, int row) {
        return ((TextView) view.findViewWithTag("wudang_item_" + row).findViewById(R.id.price)).getText().toString();
    }

    @Test
    public void oneAndTenLevels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.sollenex.android.R.style.AppTheme);
        PankouView view = new PankouView(activity, null);
        activity.setContentView(view);
        ChartStock stock = new ChartStock("SH600000");
        stock.setType(11);
        stock.setLastClose(10);
        stock.setTickSize(0.01);
        view.setStock(stock);

        post("SH600000", 1);
        assertEquals("--", price(view, 0));       // sell 5
        assertEquals("10.01", price(view, 4));    // sell 1
        assertEquals("9.99", price(view, 5));     // buy 1
        assertEquals("--", price(view, 9));       // buy 5

        post("SH600000", 10);                     // only five a side are shown
        assertEquals("10.05", price(view, 0));
        assertEquals("9.95", price(view, 9));

        post("SZ000001", 1);                      // another stock's book is not shown
        assertEquals("10.05", price(view, 0));
    }
}
