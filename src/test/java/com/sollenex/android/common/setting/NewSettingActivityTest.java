/*
 * Drives the settings screen for a guest and for a signed-in user through the UserSession
 * singleton, whose logon state each test sets before building the activity. The guest test clicks
 * each navigation row, checks that the intent targets the expected activity, and checks that the
 * target is still open after the main looper drains. The signed-in test confirms the logout dialog
 * and checks that the session turns anonymous.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.AboutActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.model.UserLogonData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewSettingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void guestSettingsOpenEachScreenWithoutAccountRows() throws Exception {
        // Logging out first keeps another test's logon from showing the account rows.
        UserSession.getInstance().logout();
        Activity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        assertFalse(settings.findViewById(R.id.setting_logout).isShown());
        assertFalse(settings.findViewById(R.id.setting_account_security).isShown());

        // rows and screens are parallel arrays, where row i must open screens[i], so both need the
        // same length and order.
        int[] rows = {R.id.setting_push, R.id.setting_privacy, R.id.setting_h5_debug, R.id.setting_about};
        Class<?>[] screens = {SettingsPushActivity.class, SettingsPrivacyActivity.class, SingleFragmentActivity.class,
                AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // asSubclass turns Class<?> into the Class<? extends Activity> that buildActivity
            // takes.
            Activity shown = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            // Runs posted main-thread work, so a screen that closes itself on start has done so
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The class name labels which screen failed.
            assertFalse(screens[i].getName(), shown.isFinishing());
        }
    }

    @Test
    public void signedInUserLogsOutAfterConfirming() throws Exception {
        // A logon that is not anonymous makes the screen show the account rows.
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);

        Activity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        assertTrue(settings.findViewById(R.id.setting_account_security).isShown());
        settings.findViewById(R.id.setting_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Drains the main looper so any work the confirmation posted runs before the session is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserSession.isAnonymous());
    }
}
