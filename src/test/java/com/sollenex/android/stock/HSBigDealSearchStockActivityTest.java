package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ProgramHost.waitFor(search, search.getString(R.string.empty_search_content));
        assertTrue(ProgramHost.visibleTexts(search).toString(),
                ProgramHost.visibleTexts(search).contains(search.getString(R.string.empty_search_content)));
    }
}
