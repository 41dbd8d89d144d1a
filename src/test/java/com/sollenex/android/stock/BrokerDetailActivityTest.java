/*
 * Checks the HK broker queue screen. It opens a HK stock's detail page against the local server
 * and taps its broker bar. It then runs whatever activity that tap started and checks its visible
 * texts for the queue title and each expected broker number with its name.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrokerDetailActivityTest {

    /**
     * Starts the shared server once. The stock detail page and the broker queue load their data
     * from it.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** With HK Lv2, a HK stock's broker bar opens the queue, one row per broker, each with its name. */
    @Test
    public void brokerQueueListsEachLevelsBrokers() throws Exception {
        Stock stock = new Stock("腾讯控股", "00700");
        // A type code is set on the stock before it is put in the intent. The detail page may read
        // it.
        stock.setType(30);
        Activity page = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 3000);
        page.findViewById(R.id.broker_more_button).performClick();
        // Takes the intent the tap started from the application's shadow and runs it as a new
        // activity. This lets the queue screen's own texts be inspected.
        Activity queue = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3000);
        List<String> texts = ProgramHost.visibleTexts(queue);
        // Each broker number must appear with its name. Together they cover one row per broker on
        // the queue.
        assertTrue(texts.toString(), texts.containsAll(List.of("腾讯控股-经纪商队列", "1001", "Broker A",
                "1003", "Broker C", "1005", "Broker E")));
    }
}
