/*
 * Hosts the industry list fragment in a single-fragment activity with page type "0003" and checks
 * the initial order of its rows. It then finds the ViewPager page now on screen, clicks the "涨跌家数"
 * column header and waits for the rows to reorder. The server is started once for the class,
 * before any screen sends a request.
 */
package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuotesCenterIndustryListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The plates table lists the concept plates by inflow; a column header sorts them by that column. */
    @Test
    public void headerSortsPlates() throws Exception {
        Bundle args = new Bundle();
        // The fragment reads its page type from this argument key, so the key must match what the
        // fragment looks up.
        args.putString("arg_page_type", "0003");
        Activity table = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                QuotesCenterIndustryListFragment.class, args), 2000);
        List<String> texts = ProgramHost.visibleTexts(table);
        // Before any click, 芯片 is listed above 新能源车, and the "21.00亿" figure must be shown.
        assertTrue(texts.toString(), texts.indexOf("芯片") < texts.indexOf("新能源车") && texts.contains("21.00亿"));

        ViewPager pager = table.findViewById(R.id.view_pager);
        View page = null;
        // A ViewPager keeps neighbouring pages as children too; the child whose left edge equals
        // the pager's scroll offset is the one on screen. The loop does not break, so the last
        // match wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        View header = ProgramHost.withText(page, "涨跌家数");
        // The header text view may not carry the listener itself, so the loop climbs its parents
        // to the view that handles the click.
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        header.performClick();
        // The reorder appears after the click, so this polls until 新能源车 has moved above 芯片.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(table).indexOf("新能源车") < ProgramHost.visibleTexts(table).indexOf("芯片"));
        texts = ProgramHost.visibleTexts(table);
        assertTrue(texts.toString(), texts.indexOf("新能源车") < texts.indexOf("芯片") && texts.indexOf("芯片") < texts.indexOf("高股息"));
    }
}
