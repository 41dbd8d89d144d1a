/*
 * Drives the timeline menu screen under Robolectric against the local server that ProgramHost
 * starts once for the class. The test first launches the app from its launcher intent, waits for
 * the bonus switch in PrivilegePreferences and signs in through PostStatusActivityTest. It then
 * builds the menu twice. The first menu checks that the post entry starts PostStatusActivity with
 * write type 3 and finishes the menu, and the second checks that the bonus entry is visible and
 * starts BonusSendActivity.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PrivilegePreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineMenuActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void createMenuOpensTheEditorAndTheRedPacket() throws Exception {
        // the first start on a new device: once the guest login has stored the user, the switches
        // are fetched, which turn the red packet on
        ProgramHost.run(ProgramHost.launcherIntent(), 1000);
        // The visibility check on tv_bonus at the end depends on this switch having been stored
        // before the second menu is built.
        ProgramHost.waitUntil(PrivilegePreferences::isBonusSwitchOn);
        PostStatusActivityTest.signIn();
        Activity menu = Robolectric.buildActivity(TimelineMenuActivity.class).setup().get();
        menu.findViewById(R.id.tv_post).performClick();
        Intent post = shadowOf(menu).getNextStartedActivity();
        assertEquals(PostStatusActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(3, post.getIntExtra("extra_write_type", 0));
        assertTrue(menu.isFinishing());

        // A fresh menu is built because the first one is already finishing after its click.
        Activity again = Robolectric.buildActivity(TimelineMenuActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.tv_bonus).getVisibility());
        again.findViewById(R.id.tv_bonus).performClick();
        assertEquals(BonusSendActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
