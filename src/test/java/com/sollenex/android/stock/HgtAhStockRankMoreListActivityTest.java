/*
 * Opens QuotesCenterItemFragment in a SingleFragmentActivity with a page type argument, takes the
 * last group of its expandable list, and clicks that group's first child to start the rank screen.
 * The rank list's row count is read through the adapter behind the header and footer wrapper,
 * first after the first page loads and again after the footer is clicked. The helper rows performs
 * that unwrapping.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.stock.fragment.QuotesCenterItemFragment;
import com.sollenex.android.stock.model.AHStockQuote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HgtAhStockRankMoreListActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * The AH premium section of the market's Stock Connect page opens its rank list, which shows the
     * server's first page of 20; its "more" footer appends the next page.
     */
    @Test
    public void ahSectionOpensItsRankWhoseMoreFooterAppendsTheNextPage() throws Exception {
        Bundle args = new Bundle();
        args.putInt(QuotesCenterItemFragment.ARG_PAGE_TYPE, 7);
        Activity hgt = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuotesCenterItemFragment.class, args), 1000);
        ExpandableListView sections = ((PullToRefreshExpandableListView) hgt.findViewById(R.id.list)).getRefreshableView();
        // The AH group is expected to be the last one, so its index is the group count minus one;
        // the assertion that follows confirms its title.
        int ah = sections.getExpandableListAdapter().getGroupCount() - 1;
        assertEquals("AH股溢价", sections.getExpandableListAdapter().getGroup(ah));
        // The child view is built straight from the adapter and clicked, so the click does not
        // depend on the list laying the row out. The activity it starts is captured by the shadow
        // and run on the next line.
        sections.getExpandableListAdapter().getChildView(ah, 0, false, null, sections).performClick();
        Activity rank = ProgramHost.run(shadowOf(hgt).getNextStartedActivity(), 500);
        ListView list = ((SNBPullToRefreshListView) rank.findViewById(R.id.sw_list)).getRefreshableView();
        List<String> texts = ProgramHost.visibleTexts(rank);
        assertTrue(texts.toString(), texts.containsAll(List.of("AH股01", "59.00%")));
        // Column two holds the H share's price (2.61), column three the A share's (3.82).
        assertEquals("H股价", ((TextView) rank.findViewById(R.id.column_title_two)).getText().toString());
        // rows counts only the data rows, since the wrapped adapter leaves out headers and
        // footers; 20 is the size of the server's first page.
        assertEquals(20, rows(list).getCount());

        // The last position of the outer adapter, which includes footers, is the "more" footer.
        // Clicking a freshly built view of it asks for the next page.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // Waiting for any change from 20 lets the next assertions fail with real numbers instead
        // of timing out. A count of 25 means five rows were appended, and row 20, the first of the
        // new page, must be AH股21.
        ProgramHost.waitUntil(() -> rows(list).getCount() != 20);
        assertEquals(25, rows(list).getCount());
        assertEquals("AH股21", ((AHStockQuote) rows(list).getItem(20)).getNameHk());
    }

    /**
     * The cast assumes the list has a header or footer, so its adapter is a HeaderViewListAdapter.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
