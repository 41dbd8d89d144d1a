/*
 * Drives the sign-in flow through Robolectric against the local server that ProgramHost starts
 * once for the class. The first test opens the login options screen and follows its
 * phone-or-others link into LoginActivity, using the intent that link started. It then checks the
 * input checks, a refused password and an accepted sign-in, and reads the outcome from the toasts,
 * the activity's finishing state and result code, and the UserSession singleton. The second test
 * taps the three third-party sign-in buttons and checks that each one shows its refusal and leaves
 * the user a guest.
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

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void signInFromTheOptionsRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        // UserSession is a process-wide singleton, so logging out first makes the test start as a
        // guest whatever an earlier test left behind.
        UserSession.getInstance().logout();
        Activity options = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
        options.findViewById(R.id.tv_login_by_phone_or_others).performClick();
        // The login screen is built from the very intent the options screen started, so it gets
        // whatever extras that screen put on it.
        Intent next = shadowOf(options).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        // With both fields empty, the toast names the account, so the account is checked before
        // the password.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("  ");
        // A password of only spaces gets the empty-password toast, not a server call, so blanks
        // are not counted as a password.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password is refused by the server and answered asynchronously, so the test
        // waits for the toast rather than reading it at once.
        ProgramHost.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(UserSession.isAnonymous());

        // The account is the phone or the mail address.
        ((EditText) login.findViewById(R.id.et_account)).setText("stand_in_user@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("standin2026");
        login.findViewById(R.id.btn_login).performClick();
        // A good sign-in also goes over the network, so the test waits for the screen to close
        // before it reads the result code and the session.
        ProgramHost.waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("stand-in-token", UserSession.getInstance().getAccessToken());
    }

    @Test
    public void weiboQqAndAlipaySignInsShowTheirRefusalAndLeaveTheGuestSignedOut() throws Exception {
        UserSession.getInstance().logout();
        // No intent is given here, so the screen opens with default extras.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_login_weibo).performClick();
        assertEquals("Auth exception : Weibo sign-in is not available", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_login_qq).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("QQ sign-in is not available"));
        login.findViewById(R.id.iv_login_alipay).performClick();
        ProgramHost.waitUntil(() -> "Alipay sign-in is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alipay sign-in is not available", ShadowToast.getTextOfLatestToast());
        // No activity was started, so none of the three buttons moved on to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(UserSession.isAnonymous());
    }
}
