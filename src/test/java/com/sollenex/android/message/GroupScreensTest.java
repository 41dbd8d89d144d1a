/*
 * Opens a group's profile from a Talk made from a group the app has not stored, and waits for the
 * server's copy to fill in its name and "(3/50)" member line. The test then follows three links
 * from that profile. The members link opens a list showing value_reader, the apply link opens an
 * ApplyListActivity showing chart_watcher, and renaming through GroupNameActivity finishes that
 * screen and updates the group TalkManager holds.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void groupProfileShowsGroupAndOpensRenameMembersAndApplies() throws Exception {
        // Signs in as non-anonymous user 1001, the same id set below as the group's masterId.
        UserInfoPreferences.setUserId(1001);
        UserInfoPreferences.setUserTypeAnonymous(false);
        IMGroup cached = new IMGroup();
        cached.setId(6001);
        cached.setName("Dividend readers");
        cached.setMasterId(1001);
        // the group is not stored yet: the profile reads it once the server's has loaded
        Talk talk = Talk.from(cached);
        Activity profile = Robolectric.buildActivity(TalkProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalkProfileActivity.class).putExtra("extra_talk", talk)).setup().get();
        // The profile fills in from the server in the background, so the test waits for the
        // "(3/50)" line before reading it.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(profile).stream().anyMatch(t -> t.endsWith("(3/50)")));
        assertTrue(ProgramHost.visibleTexts(profile).toString(),
                ProgramHost.visibleTexts(profile).stream().anyMatch(t -> t.contains("Dividend readers")));
        // the server's group: its members count and limit
        assertTrue(ProgramHost.visibleTexts(profile).toString(),
                ProgramHost.visibleTexts(profile).stream().anyMatch(t -> t.endsWith("(3/50)")));

        profile.findViewById(R.id.im_group_members).performClick();
        // The members click may start the next screen only after its own work finishes, so the
        // test waits for a started intent instead of reading it at once.
        ProgramHost.waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent members = shadowOf(profile).getNextStartedActivity();
        Activity list = ProgramHost.run(members, 200);
        assertTrue(ProgramHost.visibleTexts(list).toString(), ProgramHost.visibleTexts(list).contains("value_reader"));

        // The apply entry must be visible for this signed-in user before it is clicked.
        assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.group_apply).getVisibility());
        profile.findViewById(R.id.group_apply).performClick();
        Activity applies = ProgramHost.run(shadowOf(profile).getNextStartedActivity(), 500);
        assertTrue(applies instanceof ApplyListActivity && ProgramHost.visibleTexts(applies).contains("chart_watcher"));

        profile.findViewById(R.id.group_rename).performClick();
        // Rename is started for a result, so its intent is taken from
        // getNextStartedActivityForResult and the screen is built from it.
        Activity rename = Robolectric.buildActivity(GroupNameActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) rename.findViewById(R.id.im_name_group_text)).setText("Dividend friends");
        // Clicks the rename screen's menu item with id 1.
        shadowOf(rename).clickMenuItem(1);
        // The rename finishes only after the new name is saved, so the wait needs both the
        // finishing screen and the new name in TalkManager's group 6001.
        ProgramHost.waitUntil(() -> rename.isFinishing() && "Dividend friends".equals(TalkManager.getInstance().getGroup(6001).getName()));
        assertTrue(rename.isFinishing());
        assertEquals("Dividend friends", TalkManager.getInstance().getGroup(6001).getName());
    }
}
