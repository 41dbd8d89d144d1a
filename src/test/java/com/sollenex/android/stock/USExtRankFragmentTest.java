/*
 * Hosts the quotes centre page in the single-fragment screen with the US page type, taps its rank
 * entrance and checks the rank screen it starts. That screen must show a list type, one of its
 * child types and one leader's name, price and change, all from the local server.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.fragment.QuotesCenterItemFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class USExtRankFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The market's US page opens its ranks, whose first list type shows its child types with the server's leaders. */
    @Test
    public void usRankEntranceShowsEachTypesLeaders() throws Exception {
        Bundle args = new Bundle();
        // ARG_PAGE_TYPE set to PAGE_TYPE_US is what picks the market that the shared fragment
        // renders.
        args.putInt(QuotesCenterItemFragment.ARG_PAGE_TYPE, QuotesCenterItemFragment.PAGE_TYPE_US);
        Activity us = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuotesCenterItemFragment.class, args), 1000);
        // The click only records the started intent on the activity's shadow; the next line takes
        // it and runs it as a real screen.
        us.findViewById(R.id.entrance_rank).performClick();
        Activity ranks = ProgramHost.run(shadowOf(us).getNextStartedActivity(), 500);
        // All five texts must be visible at once: the first two are the list type and its child
        // type, the last three are one leader's name, price and signed change.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(ranks).containsAll(List.of("ETF", "股票型", "标普500ETF", "470.10", "+0.52%")));
        List<String> texts = ProgramHost.visibleTexts(ranks);
        assertTrue(texts.toString(), texts.containsAll(List.of("ETF", "股票型", "标普500ETF", "470.10", "+0.52%")));
    }
}
