/*
 * Two block-deal screens are checked against the local server. The search screen is given a query
 * that matches nothing and must show the empty-result string, and the detail screen is opened with
 * a Stock extra and must show prices with two decimals.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
public class HSBigDealSearchStockActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A block-deal search that finds nothing tells so. */
    @Test
    public void searchWithoutMatchShowsEmptyText() throws Exception {
        Activity search = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), HSBigDealSearchStockActivity.class), 1000);
        ((EditText) search.findViewById(R.id.big_deal_search_input_text)).setText("zzzz");
        // The expected text is resolved from R.string.empty_search_content, so the check keeps
        // working if the wording of that resource changes.
        ProgramHost.waitFor(search, search.getString(R.string.empty_search_content));
        assertTrue(ProgramHost.visibleTexts(search).toString(),
                ProgramHost.visibleTexts(search).contains(search.getString(R.string.empty_search_content)));
    }

    /** A stock's block deals show its price and each deal's price to the tick. */
    @Test
    public void dealDetailShowsPricesToTheTick() throws Exception {
        // The stock is built from a name and a symbol and handed over under "extra_stock", which
        // decides whose deals the detail screen loads.
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), BigDealListDetailActivity.class)
                .putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 500);
        // Both prices are checked with two decimals, so a format that drops the trailing digit,
        // such as "10.1", would fail.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(detail).containsAll(List.of("10.12", "10.05")));
        assertTrue(ProgramHost.visibleTexts(detail).toString(), ProgramHost.visibleTexts(detail).containsAll(List.of("10.12", "10.05")));
    }
}
