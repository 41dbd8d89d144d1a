/*
 * Tests both password flows against the local server. A guest on the login screen follows the
 * forgot-password link into GetbackPasswordActivity, and sending a mail address there yields a
 * MaterialDialog whose positive button closes the screen. A signed-in user, made by saving
 * UserLogonData into UserSession, goes from settings into UpdatePasswordActivity. There a table of
 * bad inputs is run through the screen's checks, then a wrong old password is refused by the
 * server, and then a real change is made. The type helper fills the three password fields before
 * each click.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.setting.NewSettingActivity;
import com.sollenex.android.community.model.UserLogonData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aGuestAsksForTheResetMailFromTheLoginScreen() throws Exception {
        // Logout makes the user a guest, which is the state the forgot-password link is tested
        // from.
        UserSession.getInstance().logout();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity getback = Robolectric.buildActivity(GetbackPasswordActivity.class, next).setup().get();

        getback.findViewById(R.id.getback_password_btn).performClick();
        // With no address entered no dialog appears, so an empty address is stopped before any
        // request is made.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) getback.findViewById(R.id.email_input)).setText("stand_in_user@example.com");
        getback.findViewById(R.id.getback_password_btn).performClick();
        // The reset request is asynchronous, so the test waits until the dialog exists before it
        // casts and reads it.
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("重置密码的邮件已发送，请查收", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button both dismisses the dialog and finishes the screen.
        assertTrue(getback.isFinishing());
    }

    @Test
    public void aSignedInUserChangesThePasswordFromSettingsOnceItPassesTheChecks() throws Exception {
        // Saving logon data with a user id, a token and the anonymous flag off is enough for the
        // settings screen to treat the user as signed in.
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);
        Activity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_account_security).performClick();
        Activity update = Robolectric.buildActivity(UpdatePasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // Each row holds the old, new and confirm passwords and the toast expected for them. The
        // order of the rows follows the order of the checks: old empty, new empty, format, confirm
        // empty, mismatch. For example, "short1" has six characters and "abcdefgh" has no digit,
        // and both fail the same format rule.
        String[][] cases = {{"", "", "", "旧密码不能为空"}, {"old12345", "", "", "新密码不能为空"},
                {"old12345", "short1", "short1", "密码需为8到16位字母和数字的组合"},
                {"old12345", "abcdefgh", "abcdefgh", "密码需为8到16位字母和数字的组合"},
                {"old12345", "new12345", "", "确认密码不能为空"}, {"old12345", "new12345", "new54321", "两次输入的密码不一致"}};
        // The fields are all set anew for each row, so a row does not depend on what the row
        // before it typed.
        for (String[] c : cases) {
            type(update, c[0], c[1], c[2]);
            update.findViewById(R.id.login).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs closed the screen.
        assertFalse(update.isFinishing());

        type(update, "old12345", "new12345", "new12345");
        update.findViewById(R.id.login).performClick();
        // These inputs pass every local check, so the refusal comes from the server and needs the
        // wait.
        ProgramHost.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());

        type(update, "standin2026", "new12345", "new12345");
        update.findViewById(R.id.login).performClick();
        ProgramHost.waitUntil(update::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Five is the result code the screen sets on a successful change.
        assertEquals(5, shadowOf(update).getResultCode());
        // The new password is the one kept: it changes the password back.
        Activity back = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(back, "new12345", "standin2026", "standin2026");
        back.findViewById(R.id.login).performClick();
        ProgramHost.waitUntil(back::isFinishing);
        assertTrue(back.isFinishing());
    }

    /**
     * Sets the old, new and confirm fields in that order. Empty strings clear a field.
     */
    private static void type(Activity update, String old, String fresh, String again) {
        ((EditText) update.findViewById(R.id.old_password)).setText(old);
        ((EditText) update.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) update.findViewById(R.id.confirm_new_password)).setText(again);
    }
}
