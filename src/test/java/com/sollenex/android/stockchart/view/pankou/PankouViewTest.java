package com.sollenex.android.stockchart.view.pankou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.model.StockTradePankou;
import com.sollenex.android.stockchart.trade.TradePankouData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order book fed as the pankou query posts it: sell 5..1 above buy 1..5, missing levels "--".
 */
@RunWith(RobolectricTestRunner.class)
public class PankouViewTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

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

    /**
     * On a stock's page, while the HTTP book query fails, the book comes from the message server's
     * push (one tick apart around 11.45); the trade details come from the HTTP query.
     */
    @Test
    public void pushedBookAndQueriedDetailsShowOnTheStockPage() throws Exception {
        String rule = "{\"item\":\"pankou\",\"where\":{\"symbol\":\"symbol\"},\"wrap\":{\"data\":\"$\"}}";
        ProgramHost.server().setRoute("/quote/pankou", "{\"error\":{\"code\":500,\"description\":\"down\"},\"status\":500}");
        try {
            Stock stock = new Stock("平安银行", "SZ000001");
            stock.setType(11);
            Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                    .putExtra("extra_stock", stock), 2000);
            PankouView view = find(shown.getWindow().getDecorView());
            long end = System.currentTimeMillis() + 5000;
            while (!"11.46".equals(price(view, 4)) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("11.46", price(view, 4));    // sell 1
            assertEquals("11.44", price(view, 5));    // buy 1
            assertEquals("11.42", price(view, 7));    // buy 3

            ListView details = view.findViewById(R.id.detail_list);
            assertEquals(2, details.getAdapter().getCount());
            assertEquals(11.45, ((StockTradeDetail) details.getAdapter().getItem(1)).getPrice(), 1e-9);
        } finally {
            ProgramHost.server().setRoute("/quote/pankou", rule);
        }
    }

    private static PankouView find(View view) {
        if (view instanceof PankouView) {
            return (PankouView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PankouView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
