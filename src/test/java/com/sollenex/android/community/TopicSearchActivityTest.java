/*
 * Exercises topic search against the class's local server. One test types a keyword into the
 * SNBSearchView input and waits until a matching topic appears, then checks that a topic without
 * the keyword is absent. The other waits for the recent topics and checks that the second row lays
 * out below the first. It then switches between the Banks and Tech category tabs, checking that
 * each tab has a size before it is clicked and that its topics replace the other tab's.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicSearchActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aKeywordFindsTheTopicsThatHoldIt() throws Exception {
        Activity search = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class), 500);
        ((SNBSearchView) search.findViewById(R.id.search_view)).getInputView().setText("hk");
        // The results do not appear at once after the text is set, so the test polls first, and
        // the assertion after it carries the visible texts as its message.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).contains("Hong Kong tech"));
        assertTrue(ProgramHost.visibleTexts(search).toString(), ProgramHost.visibleTexts(search).contains("Hong Kong tech"));
        assertFalse(ProgramHost.visibleTexts(search).contains("Bank dividends"));
    }

    @Test
    public void categoryTabsCanBeTappedForTheirTopicsAndRecentTopicsStandOneUnderAnother() throws Exception {
        Activity search = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class), 500);
        ProgramHost.waitFor(search, "hk tech");
        ViewGroup recent = search.findViewById(R.id.recent_topic_list);
        // Row 1 starting at or below the bottom of row 0 means the rows stack vertically instead
        // of overlapping or sitting side by side.
        assertTrue(recent.getChildAt(1).getTop() >= recent.getChildAt(0).getBottom());

        View banks = ProgramHost.waitFor(search, "Banks");
        // The size check comes before the click so the tab is known to be laid out on screen, not
        // only present in the view tree.
        assertTrue(banks.getWidth() > 0 && banks.getHeight() > 0);
        ProgramHost.clickText(search, "Banks");
        assertTrue(ProgramHost.visibleTexts(search).contains("bank dividends"));
        assertFalse(ProgramHost.visibleTexts(search).contains("hk tech"));
        View tech = ProgramHost.waitFor(search, "Tech");
        assertTrue(tech.getWidth() > 0 && tech.getHeight() > 0);
        ProgramHost.clickText(search, "Tech");
        assertTrue(ProgramHost.visibleTexts(search).contains("hk tech"));
        assertFalse(ProgramHost.visibleTexts(search).contains("bank dividends"));
    }
}
