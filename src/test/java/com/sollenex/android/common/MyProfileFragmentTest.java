/*
 * Checks the Me tab of MainActivity, reached by setting the TabHost to "my_profile_tag" or by
 * tapping the tab at index 4. As a guest the tab shows the anonymous row, starts
 * LoginOptionActivity and NewSettingActivity, and its night action finishes the screen and starts
 * a new MainActivity with the night theme. Signed-in tests go through signedInProfile and log out
 * at their end. Other tests check the server-configured menu sections, where a menu item's link
 * routes to, and a sign-in started from the tab updating its header.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.account.LoginActivity;
import com.sollenex.android.common.account.LoginOptionActivity;
import com.sollenex.android.common.setting.NewSettingActivity;
import com.sollenex.android.community.MyFavoriteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void meTabOffersGuestLoginSettingsAndSwitchesToNightMode() throws Exception {
        // The 3000 passed to run lets the launch settle before the tab is switched.
        MainActivity main = (MainActivity) ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my_profile_tag");
        // Idling lets the tab switch lay out the profile views before isShown is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(R.id.anonymous_user_info_row).isShown());
        // A guest session gets no bind-phone tip.
        assertFalse(main.findViewById(R.id.bind_phone_tip).isShown());
        main.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginOptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.action_setting).performClick();
        assertEquals(NewSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertFalse(ThemeManager.getInstance().isNightMode());
        // In day mode the day action is hidden and the night action is the one offered.
        assertFalse(main.findViewById(R.id.action_day).isShown());
        main.findViewById(R.id.action_night).performClick();
        // Switching to night mode restarts the main screen; the intent it started is kept to build
        // the new screen.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Building from the restart intent gives the new screen the same extras the switch put on
        // it.
        MainActivity night = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted screen has the night theme at once.
        TypedValue background = new TypedValue();
        night.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // windowBackground is resolved with references followed, so its data is compared with
        // bg_night's colour value.
        assertEquals(night.getResources().getColor(R.color.bg_night), background.data);
        ((TabHost) night.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my_profile_tag");
        shadowOf(Looper.getMainLooper()).idle();
        // The mode holds after the restart because it lives in the instance
        // ThemeManager.getInstance returns, not in the finished screen.
        assertTrue(ThemeManager.getInstance().isNightMode());
        assertTrue(night.findViewById(R.id.action_day).isShown());
        assertFalse(night.findViewById(R.id.action_night).isShown());
    }

    @Test
    public void aUserSignedInWithAPasswordHasTheirPhoneBoundAndSeesNoBindTip() throws Exception {
        MainActivity main = signedInProfile();
        assertTrue(ProgramHost.visibleTexts(main).contains("stand_in_user"));
        // After a password sign-in the server has a phone bound to the account, so the tip stays
        // hidden.
        assertFalse(main.findViewById(R.id.bind_phone_tip).isShown());
        // Logging out at the end clears the shared session for the tests that follow.
        UserSession.getInstance().logout();
    }

    @Test
    public void aSignedInUserSeesTheMenuSectionsTheServerConfigures() throws Exception {
        MainActivity main = signedInProfile();
        // The menu sections come from the "profile_menu_v11.5" config that the server answered.
        // they may come after the first scroll: scroll again until they show
        ProgramHost.waitUntil(() -> {
            // The list may not exist yet when polling starts, so a missing list counts as not
            // ready.
            ListView list = main.findViewById(R.id.list_view);
            if (list == null) {
                return false;
            }
            // Position 2 is selected again on each poll, so the later sections get laid out once
            // they arrive.
            list.setSelection(2);
            return ProgramHost.visibleTexts(main).contains("帮助中心");
        });
        assertTrue(ProgramHost.visibleTexts(main).containsAll(java.util.Arrays.asList("我的", "草稿箱", "我的收藏", "服务", "帮助中心")));
        ((View) ProgramHost.withText(main.findViewById(R.id.list_view), "我的收藏").getParent()).performClick();
        // the item's link is the app's own: the system starts the screen that the manifest routes it to
        Intent link = shadowOf(main).getNextStartedActivity();
        // resolveActivity asks the package manager, which reads the manifest, so the test checks
        // where the link routes rather than a class named in the intent.
        ActivityInfo routed = main.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(MyFavoriteActivity.class.getName(), routed.name);
        // setClassName pins the resolved screen so Robolectric builds that activity from the same
        // link.
        Activity favorites = Robolectric.buildActivity(MyFavoriteActivity.class, link.setClassName(routed.packageName, routed.name)).setup().get();
        // The favourites screen shows its my_favorites title once set up.
        assertTrue(ProgramHost.visibleTexts(favorites).contains(favorites.getString(R.string.my_favorites)));
        UserSession.getInstance().logout();
    }

    @Test
    public void aSignInFromTheMeTabShowsTheUserInItsHeader() throws Exception {
        MainActivity main = (MainActivity) ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        // Tapping the tab view at index 4 switches tabs as a touch would, where the other tests
        // call setCurrentTabByTag.
        ProgramHost.tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4));
        ProgramHost.tap(main.findViewById(R.id.tv_login));
        // Each screen the flow starts is made live by run, so the next tap lands on it.
        Activity options = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 1000);
        ProgramHost.tap(options.findViewById(R.id.tv_login_by_phone_or_others));
        Activity login = ProgramHost.run(shadowOf(options).getNextStartedActivity(), 1000);
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("standin2026");
        ProgramHost.tap(login.findViewById(R.id.btn_login));
        // the sign-in's end tells the Me tab under the login screens, which shows the user
        ProgramHost.waitFor(main, "stand_in_user");
        assertTrue(ProgramHost.visibleTexts(main).toString(), ProgramHost.visibleTexts(main).contains("stand_in_user"));
        // With the user shown, the guest row is hidden.
        assertFalse(main.findViewById(R.id.anonymous_user_info_row).isShown());
        UserSession.getInstance().logout();
    }

    /** Signs in with the seed account's password, then opens the main screen and its Me tab. */
    private static MainActivity signedInProfile() throws Exception {
        // Signs in on a LoginActivity of its own and waits for it to finish, so the session is
        // saved before the main screen is opened.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("standin2026");
        login.findViewById(R.id.btn_login).performClick();
        ProgramHost.waitUntil(login::isFinishing);

        // the main screen's first answers come (its timeline's first refresh selects the timeline tab) before the Me tab is opened
        MainActivity main = (MainActivity) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 1000);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my_profile_tag");
        ProgramHost.waitFor(main, "stand_in_user");
        // the tab's bind info and menu config are answered before what they show is read
        ProgramHost.waitUntil(ProgramHost::settled);
        // The caller gets the main screen with the Me tab open and its answers settled; it must
        // log out itself.
        return main;
    }
}
