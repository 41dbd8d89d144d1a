/*
 * Runs the launcher as a signed-out first-run user and walks the interest flow on
 * InterestedActivity. The next button stays disabled until a subject is picked; the next step
 * lists the seeded stocks; "完成" leads to a screen with tv_start; and tv_start starts MainActivity
 * and finishes the flow. ProgramHost.firstRun is set just before the launch and cleared in a
 * finally block, so later tests do not inherit it even when the launch throws.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterestedActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aNewUserPicksInterestsOnFirstRunThenEntersTheApp() throws Exception {
        // Logging out first gives the launch the signed-out state a new user has.
        UserSession.getInstance().logout();
        ProgramHost.firstRun = true;
        Activity started;
        try {
            // The 2500 passed to run lets the launch settle, and the returned screen is the one
            // the launcher ends on.
            started = ProgramHost.run(ProgramHost.launcherIntent(), 2500);
        } finally {
            ProgramHost.firstRun = false;
        }
        Activity shown = started;
        assertTrue(shown instanceof InterestedActivity);
        assertTrue(ProgramHost.visibleTexts(shown).contains("价值投资"));
        // No subject is picked yet, so tv_next is disabled.
        assertFalse(shown.findViewById(R.id.tv_next).isEnabled());

        GridView subjects = shown.findViewById(R.id.gird_subject);
        // performItemClick with a null view sends position 0 to the grid's item-click listener,
        // picking the first subject.
        subjects.performItemClick(null, 0, 0);
        assertTrue(shown.findViewById(R.id.tv_next).isEnabled());
        shown.findViewById(R.id.tv_next).performClick();
        // The picked subject leads to the stock step, whose grid shows each seeded stock.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(shown).contains("腾讯控股"));
        assertTrue(ProgramHost.visibleTexts(shown).toString(), ProgramHost.visibleTexts(shown).containsAll(java.util.Arrays.asList("浦发银行", "腾讯控股")));
        ProgramHost.clickText(shown, "完成");
        // Both a found and a shown tv_start are needed, since the view may be missing or hidden
        // until the flow's last step.
        ProgramHost.waitUntil(() -> shown.findViewById(R.id.tv_start) != null && shown.findViewById(R.id.tv_start).isShown());
        // first_show_interest is read with true as its default, so false shows that the flow wrote
        // it on finishing.
        assertFalse(PreferenceHelper.getBoolean("first_show_interest", true, shown));

        shown.findViewById(R.id.tv_start).performClick();
        // Idling lets the click's posted work start MainActivity before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }
}
