package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    private static final String GROUP = "{\"id\":61,\"name\":\"Dividend club\",\"master_id\":1001,\"count\":2,\"limit_count\":50,"
            + "\"pub\":true,\"joined\":true}";

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
        ProgramHost.server().setRoute("/chat/group", "{\"body\":" + GROUP + "}");
        ProgramHost.server().setRoute("/chat/group_members", "{\"list\":\"users\"}");
        ProgramHost.server().setRoute("/chat/group_rename", "{\"body\":{\"id\":61,\"name\":\"$param.name\",\"master_id\":1001}}");
    }

    /** Puts back the seed's rules for the servers that later tests share. */
    @AfterClass
    public static void seedRoutes() {
        ProgramHost.server().setRoute("/chat/group", "{\"body\":{}}");
        ProgramHost.server().setRoute("/chat/group_members", "{\"body\":[]}");
        ProgramHost.server().setRoute("/chat/group_rename", "{\"body\":{}}");
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void groupProfileShowsGroupAndOpensRenameMembersAndApplies() throws Exception {
        UserInfoPreferences.setUserId(1001);
        UserInfoPreferences.setUserTypeAnonymous(false);
        IMGroup cached = new IMGroup();
        cached.setId(61);
        cached.setName("Dividend club");
        cached.setMasterId(1001);
        TalkManager.getInstance().saveGroup(cached);
        Talk talk = Talk.from(cached);
        Activity profile = Robolectric.buildActivity(TalkProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalkProfileActivity.class).putExtra("extra_talk", talk)).setup().get();
        settle();
        assertTrue(ProgramHost.visibleTexts(profile).toString(),
                ProgramHost.visibleTexts(profile).stream().anyMatch(t -> t.contains("Dividend club")));

        profile.findViewById(R.id.im_group_members).performClick();
        settle();
        Intent members = shadowOf(profile).getNextStartedActivity();
        Activity list = ProgramHost.run(members, 200);
        assertTrue(ProgramHost.visibleTexts(list).toString(), ProgramHost.visibleTexts(list).contains("stand_in_user"));

        profile.findViewById(R.id.group_apply).performClick();
        assertEquals(ApplyListActivity.class.getName(), ProgramHost.run(shadowOf(profile).getNextStartedActivity(), 300).getClass().getName());

        profile.findViewById(R.id.group_rename).performClick();
        Activity rename = Robolectric.buildActivity(GroupNameActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) rename.findViewById(R.id.im_name_group_text)).setText("Dividend friends");
        shadowOf(rename).clickMenuItem(1);
        settle();
        assertTrue(rename.isFinishing());
        assertEquals("Dividend friends", TalkManager.getInstance().getGroup(61).getName());
    }
}
