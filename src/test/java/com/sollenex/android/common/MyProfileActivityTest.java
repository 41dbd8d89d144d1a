/*
 * Checks MyProfileActivity for a user 1001 signed in directly through UserSession.saveLogonData,
 * against the server ProgramHost starts. The first test waits for the user's screen name and
 * checks that user_follows starts UserFollowingActivity. The second waits for the menu, closes the
 * bind-phone tip and checks the entries from the server's menu config. The third runs the started
 * follows screen, picks groups from the first tab's popup, checks what each pick lists, and checks
 * that "编辑分组" starts ManageGroupInfoActivity.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.UserFollowingActivity;
import com.sollenex.android.community.model.UserLogonData;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aSignedInUserSeesTheirProfileAndOpensWhomTheyFollow() throws Exception {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        // The session now holds a signed-in, non-anonymous user 1001, which the profile reads on
        // setup.
        UserSession.getInstance().saveLogonData(logon);

        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The screen name comes from the server after setup, so it is polled for.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(profile).contains("stand_in_user"));
        assertTrue(ProgramHost.visibleTexts(profile).toString(), ProgramHost.visibleTexts(profile).contains("stand_in_user"));
        profile.findViewById(R.id.user_follows).performClick();
        // Idling lets the click's posted work start the next screen before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserFollowingActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuIsTheServersProfileMenuConfig() throws Exception {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        // Unlike the other two tests, this logon carries no access token.
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);

        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(profile).contains("我的"));
        // The bind-phone tip (this session bound no phone on the server) closes to make room.
        ProgramHost.waitUntil(() -> profile.findViewById(R.id.bind_phone_tip).isShown());
        // Clicking "×" closes the tip so the menu entries below it are on screen when visibleTexts
        // is read.
        ProgramHost.clickText(profile, "×");
        assertTrue(ProgramHost.visibleTexts(profile).toString(), ProgramHost.visibleTexts(profile).containsAll(
                java.util.Arrays.asList("我的", "草稿箱", "我的收藏", "我的专栏")));
    }

    /**
     * From the profile's follows, a group picked from the 关注的人 tab's menu lists only the followed users in it,
     * 全部 lists them all again, and 编辑分组 opens the group editor.
     */
    @Test
    public void aFollowGroupPickedListsItsUsers() throws Exception {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);

        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(profile).contains("stand_in_user"));
        profile.findViewById(R.id.user_follows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // run turns the intent the profile started into a live screen, given 1000 to settle, so
        // its tabs and popup can be used.
        Activity follows = ProgramHost.run(shadowOf(profile).getNextStartedActivity(), 1000);
        // The followed user "value_reader" must load before the group popup is opened.
        ProgramHost.waitFor(follows, "value_reader");
        // Each pair is a group to pick and a text that must show after picking; for "特别关注" that
        // text is the empty-list message instead of the user.
        for (String[] pick : new String[][]{{"特别关注", "暂时没有关注的用户～"}, {"全部", "value_reader"}, {"价值派", "value_reader"}}) {
            // Tapping the first tab's text opens the group popup, read back as the application's
            // latest popup window.
            ProgramHost.tap(((TabPageIndicator) follows.findViewById(R.id.indicator)).getTabTextView(0));
            PopupWindow groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ProgramHost.tap(ProgramHost.withText(groups.getContentView(), pick[0]));
            ProgramHost.waitFor(follows, pick[1]);
            List<String> texts = ProgramHost.visibleTexts(follows);
            // The != makes the check go both ways: "value_reader" must show for "全部" and "价值派" and
            // must not show for "特别关注", while the picked name and the expected text must show in
            // every case.
            assertTrue(texts.toString(), texts.contains(pick[0]) && texts.contains(pick[1]) && texts.contains("value_reader") != pick[0].equals("特别关注"));
        }
        // The popup is opened once more after the loop to reach the edit entry.
        ProgramHost.tap(((TabPageIndicator) follows.findViewById(R.id.indicator)).getTabTextView(0));
        ProgramHost.tap(ProgramHost.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑分组"));
        // The intent is read from the follows screen, which started the editor, not from the
        // profile.
        assertEquals(ManageGroupInfoActivity.class.getName(), shadowOf(follows).getNextStartedActivity().getComponent().getClassName());
    }
}
