package com.sollenex.android.stockchart.view.pankou;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.StockTradeDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * The order book on a stock's page: sell 5..1 above buy 1..5.
 */
@RunWith(RobolectricTestRunner.class)
public class PankouViewTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static String price(View view, int row) {
        return ((TextView) view.findViewWithTag("wudang_item_" + row).findViewById(R.id.price)).getText().toString();
    }

    /**
     * On a stock's page, while the HTTP book query fails, the book comes from the message server's
     * push (one tick apart around 11.45); the trade details come from the HTTP query.
     */
    @Test
    public void pushedBookAndQueriedDetailsShowOnTheStockPage() throws Exception {
        String rule = "{\"item\":\"pankou\",\"where\":{\"symbol\":\"symbol\"},\"wrap\":{\"data\":\"$\"}}";
        ProgramHost.server().setRoute("/quote/pankou", "{\"error\":{\"code\":500,\"description\":\"down\"},\"status\":500}");
        // Before 09:30 on a weekday in the market's zone the book counts down to the open instead:
        // the quote names a zone where the market has opened.
        int hours = 14;
        while (ZonedDateTime.now(ZoneOffset.ofHours(hours)).toLocalTime().isBefore(LocalTime.of(9, 31))) {
            hours--;
        }
        ProgramHost.server().setRoute("/stock/quote", "{\"body\":{\"symbol\":\"SZ000001\",\"name\":\"平安银行\",\"type\":11,"
                + "\"current\":11.45,\"last_close\":11.6,\"market\":{\"time_zone\":\"GMT" + String.format("%+03d:00", hours) + "\"}}}");
        try {
            Stock stock = new Stock("平安银行", "SZ000001");
            stock.setType(11);
            Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                    .putExtra("extra_stock", stock), 2000);
            PankouView view = find(shown.getWindow().getDecorView());
            ProgramHost.waitUntil(() -> "11.46".equals(price(view, 4)));
            assertEquals("11.46", price(view, 4));    // sell 1
            assertEquals("11.44", price(view, 5));    // buy 1
            assertEquals("11.42", price(view, 7));    // buy 3

            ListView details = view.findViewById(R.id.detail_list);
            assertEquals(2, details.getAdapter().getCount());
            assertEquals(11.45, ((StockTradeDetail) details.getAdapter().getItem(1)).getPrice(), 1e-9);
        } finally {
            ProgramHost.server().setRoute("/quote/pankou", rule);
            ProgramHost.server().setRoute("/stock/quote", "{\"item\":\"stocks\",\"where\":{\"symbol\":\"symbol\"},\"else\":"
                    + "{\"error\":{\"code\":\"22101\",\"description\":\"The stock is not supported\"},\"status\":400}}");
        }
    }

    /** A Hong Kong share's book counts its volume in board lots, as the Shanghai/Shenzhen book does (1000 shares, lot 100: 10). */
    @Test
    public void hongKongBookCountsBoardLots() throws Exception {
        Stock stock = new Stock("腾讯控股", "00700");
        stock.setType(30);
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        PankouView view = find(shown.getWindow().getDecorView());
        ProgramHost.waitUntil(() -> "380.40".equals(price(view, 4)));
        View sellOne = view.findViewWithTag("wudang_item_4");
        assertEquals("380.40", ((TextView) sellOne.findViewById(R.id.price)).getText().toString());
        assertEquals("10", ((TextView) sellOne.findViewById(R.id.amount)).getText().toString());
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
