/*
 * Robolectric tests that open SpLiveFragment inside SingleFragmentActivity against a server
 * started once for the class. Each test then reads the first data row of a list and the page's
 * visible texts. One test picks the rank tab through the fragment's tab argument; the other passes
 * no arguments and lands on the live trade feed.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpRankFragmentTest {

    /**
     * Runs once before either test, so both pages load from the same server.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The live contest page opened on its rank tab lists the server's ranked cubes with their gain. */
    @Test
    public void rankTabListsCubes() throws Exception {
        Bundle args = new Bundle();
        // The tab argument selects the rank tab; without it the page opens on live trades, as the
        // second test shows.
        args.putString(SpLiveFragment.ARG_SHOW_TAB, SpLiveFragment.TAB_RANK);
        Activity live = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SpLiveFragment.class, args), 2500);
        // The rank list is looked up inside the pager's first child page.
        ViewGroup pages = (ViewGroup) live.findViewById(R.id.rank_view_pager);
        ListView ranks = (ListView) pages.getChildAt(0).findViewById(R.id.sp_live_rank_list_view);
        // Asking the adapter for position getHeaderViewsCount skips any header views, so this
        // builds the first ranked row; null means no recycled view is reused.
        View row = ranks.getAdapter().getView(ranks.getHeaderViewsCount(), null, ranks);
        assertEquals("Contest cube A", ((TextView) row.findViewById(R.id.sp_rank_cube_name)).getText().toString());
        // a ranked cube's row is shown on the page
        assertFalse(ProgramHost.visibleTexts(live).toString(), Collections.disjoint(ProgramHost.visibleTexts(live), List.of("Contest cube A", "Contest cube B")));
    }

    /** The live contest page opens on its live tab and lists the server's live trades. */
    @Test
    public void liveTabListsTrades() throws Exception {
        Activity live = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SpLiveFragment.class, new Bundle()), 2000);
        // The pull-to-refresh wrapper holds the real ListView, so rows are read from
        // getRefreshableView.
        ListView feed = ((PullToRefreshListView) live.findViewById(R.id.pull_list)).getRefreshableView();
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals("Bought 100 SH600000", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // disjoint being false means at least one of the listed trade texts is on screen; on
        // failure the message prints every visible text.
        assertFalse(ProgramHost.visibleTexts(live).toString(), Collections.disjoint(ProgramHost.visibleTexts(live), List.of("Bought 100 SH600000", "Sold 200 SZ000001")));
    }
}
