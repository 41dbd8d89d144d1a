package com.sollenex.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.sollenex.android.common.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void startReachesMainScreenWithFiveTabs() throws Exception {
        Activity shown = ProgramHost.run(ProgramHost.launcherIntent(), 4000);

        assertTrue(shown instanceof MainActivity);
        // waitFor returns null rather than failing when the text is not shown within BOUND, so the
        // assertion below is what fails.
        ProgramHost.waitFor(shown, "Bank dividends");
        // The first tab shows the public timeline that the stand-in server answered (seed.json).
        assertTrue(ProgramHost.visibleTexts(shown).contains("Bank dividends"));
        // The five tabs show in the TabWidget, and a tap on each opens its fragment.
        TabWidget tabs = ((TabHost) shown.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(5, tabs.getTabCount());
        // Tags run from tab 1 round to tab 0: i=0 clicks tab (0+1)%5=1, portfolio_tag; i=4 clicks
        // tab 0, public_timeline_tag, the tab shown first, so it is clicked last.
        String[] tags = {"portfolio_tag", "quote_center_tag", "trade_tag", "my_profile_tag", "public_timeline_tag"};
        for (int i = 0; i < tags.length; i++) {
            assertTrue(tabs.getChildTabViewAt((i + 1) % 5).isShown());
            tabs.getChildTabViewAt((i + 1) % 5).performClick();
            // Runs what the click posted before the fragment is looked up by its tag.
            shadowOf(getMainLooper()).idle();
            assertTrue(tags[i], ((MainActivity) shown).getSupportFragmentManager().findFragmentByTag(tags[i]).isAdded());
        }
    }
}
