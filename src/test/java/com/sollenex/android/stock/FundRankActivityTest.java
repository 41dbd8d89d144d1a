/*
 * Opens the fund rank screen with a title extra and a fund type id extra, then checks the labels,
 * the changes and the row order in its visible texts once the server's response has loaded.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FundRankActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A fund type's rank lists its funds by the day's change, highest first, as the page asks. */
    @Test
    public void rankListsFundsByChangeDescending() throws Exception {
        // The extras "extra_rank_title" and "extra_fund_type_id" choose which rank the screen
        // requests and how it is titled.
        List<String> texts = ProgramHost.visibleTexts(ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FundRankActivity.class)
                .putExtra("extra_rank_title", "全球").putExtra("extra_fund_type_id", 4), 1500));
        assertTrue(texts.toString(), texts.containsAll(List.of("QDII", "+0.52%", "+0.05%")));
        // Visible texts come in screen order, so the lower index means the growth fund is listed
        // above the bond fund.
        assertTrue(texts.toString(), texts.indexOf("Stand-in Growth Fund") < texts.indexOf("Stand-in Bond Fund"));
    }
}
