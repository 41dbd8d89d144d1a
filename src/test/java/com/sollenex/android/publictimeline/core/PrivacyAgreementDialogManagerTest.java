/*
 * Starts the app for a user the server has not recorded as agreeing and checks that a privacy
 * prompt shows and that its agree button closes it. It then taps the timeline's create button and
 * the menu's post entry, which for a guest starts LoginOptionActivity. After the server has
 * settled, a second start must not show a new prompt.
 */
package com.sollenex.android.publictimeline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.PopupWindow;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.account.LoginOptionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementDialogManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void notAgreedOnServerPromptsOnFirstTabAndAgreeClosesItThenCreateMenuAsksGuestToSignIn() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        // The newest dialog after startup is taken as the privacy prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.tv_agree).performClick();
        // Runs the dismissal the click posted, so isShowing is read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());

        // the timeline's "create" button opens its menu; "post" there asks the guest to sign in
        main.findViewById(R.id.quick_action).performClick();
        // The menu is a PopupWindow, so it is found through the application shadow and not through
        // the activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.item_post_status).performClick();
        // A guest who picks post is sent to LoginOptionActivity instead of the editor.
        assertEquals(LoginOptionActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the server keeps the agreement (once it has answered it): the next start does not ask again
        ProgramHost.waitUntil(ProgramHost::settled);
        ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        Dialog again = ShadowDialog.getLatestDialog();
        // Passes when no new dialog was made (the latest is still the dismissed prompt) or when
        // the newest one is not showing.
        assertTrue(again == prompt || !again.isShowing());
    }
}
