/*
 * Tests QuickAddStockActivity against the local server: typing into the search view lists matching
 * stocks, and clicking the AAPL row closes the screen with RESULT_OK and adds the stock to the
 * watch list. The portfolio helper reads the server's portfolio JSON directly, so the test checks
 * the server's state before and after rather than trusting the screen.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class QuickAddStockActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aPickedStockJoinsTheWatchListAndTheScreenCloses() throws Exception {
        // The check before the pick shows that the stock is not already on the list, so finding it
        // afterwards proves the click added it.
        assertFalse(portfolio().contains("AAPL"));
        QuickAddStockActivity quickAdd = Robolectric.buildActivity(QuickAddStockActivity.class).setup().get();
        ((SNBSearchView) quickAdd.findViewById(R.id.search_view)).getInputView().setText("Apple");
        ListView list = quickAdd.findViewById(R.id.lv_list_view);
        // The search is asynchronous, so the test waits for AAPL to appear on screen before it
        // looks through the adapter.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(quickAdd).contains("AAPL"));

        int row = 0;
        // Skips rows whose item is not a Stock and stops at the first Stock with symbol AAPL. The
        // row index is then used as both the position and the id of the click.
        while (!(list.getAdapter().getItem(row) instanceof Stock) || !"AAPL".equals(((Stock) list.getAdapter().getItem(row)).getSymbol())) {
            row++;
        }
        list.performItemClick(null, row, row);
        assertTrue(quickAdd.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quickAdd).getResultCode());
        // The screen finishes before the server has stored the stock, so the test waits on the
        // server's portfolio.
        ProgramHost.waitUntil(() -> portfolio().contains("AAPL"));
        assertTrue(portfolio().contains("AAPL"));
    }

    /**
     * Reads the whole response as one string: the delimiter \A matches only at the start of the
     * input, so Scanner.next returns everything. Any I/O failure is rethrown unchecked, so it
     * fails the test.
     */
    private static String portfolio() {
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + "/portfolio/stocks.json").openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
