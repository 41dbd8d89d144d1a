package com.sollenex.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
        // The first tab shows the public timeline that the stand-in server answered (seed.json).
        assertTrue(ProgramHost.visibleTexts(shown).contains("Bank dividends"));
        // Under Robolectric the tab host holds the indicators itself, not the TabWidget: each of
        // the five tabs is selected and its fragment opens.
        String[] tags = {"public_timeline_tag", "portfolio_tag", "quote_center_tag", "trade_tag", "my_profile_tag"};
        for (int i = 0; i < tags.length; i++) {
            ((MainActivity) shown).selectTab(i);
            shadowOf(getMainLooper()).idle();
            assertTrue(tags[i], ((MainActivity) shown).getSupportFragmentManager().findFragmentByTag(tags[i]).isAdded());
        }
    }
}
