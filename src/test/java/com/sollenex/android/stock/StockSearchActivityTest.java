/*
 * Runs the stock search screen against the local server: setting the search text starts a search,
 * its results fill the result list, and clicking the first row must start the stock detail screen.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StockSearchActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Typing a name shows the server's stocks; tapping one opens its detail. */
    @Test
    public void typedNameShowsStocksThatOpenTheirDetail() throws Exception {
        Activity search = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockSearchActivity.class), 500);
        ((EditText) search.findViewById(R.id.search_text)).setText("浦发");
        // Setting the text alone starts the search, with no button press; results arrive later, so
        // the visible texts are polled until the name appears.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).contains("浦发银行"));
        assertTrue(ProgramHost.visibleTexts(search).toString(), ProgramHost.visibleTexts(search).contains("浦发银行"));
        ListView list = search.findViewById(R.id.search_stock_list);
        // The click goes through the list at position 0 so that its item listener runs as a tap
        // would; only the class of the intent it starts is checked, not its extras.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
