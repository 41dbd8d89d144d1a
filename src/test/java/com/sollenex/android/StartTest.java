package com.sollenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Activity shown = ProgramHost.run(ProgramHost.launcherIntent(), 3000);

        assertTrue(shown instanceof MainActivity);
        assertEquals(5, ((MainActivity) shown).findViewById(android.R.id.tabs) == null ? 0
                : ((android.widget.TabWidget) shown.findViewById(android.R.id.tabs)).getTabCount());
    }
}
