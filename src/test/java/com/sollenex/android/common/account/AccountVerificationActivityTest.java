/*
 * Logs out, then goes from LoginActivity's code-login link to AccountVerificationActivity and
 * checks the phone-code sign-in. Without a phone number a toast appears and the button stays
 * enabled. With a number the code is sent and the button turns into a disabled countdown. A wrong
 * code is refused and the user stays anonymous. The right code logs the user in, finishes the
 * screen and starts MainActivity among the activities started.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountVerificationActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void signInByPhoneCodeRefusesAWrongCodeAndAcceptsTheRightOne() throws Exception {
        UserSession.getInstance().logout();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_by_code).performClick();
        // The verification screen is built from the intent the link started, so it gets whatever
        // extras the login screen set.
        Intent next = shadowOf(login).getNextStartedActivity();
        AccountVerificationActivity verify = Robolectric.buildActivity(AccountVerificationActivity.class, next).setup().get();

        TextView getCode = verify.findViewById(R.id.tv_get_verify_code);
        getCode.performClick();
        // Toasts come asynchronously, so each step polls for its expected text.
        ProgramHost.waitUntil(() -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCode.isEnabled());
        ((EditText) verify.findViewById(R.id.et_account)).setText("13800000000");
        getCode.performClick();
        ProgramHost.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Straight after sending, the button is disabled and shows the full 30-second countdown
        // text, before any tick.
        assertFalse(getCode.isEnabled());
        assertEquals("30秒后重发", getCode.getText().toString());

        // The stand-in's SMS gateway issues 2468 to the phone it was asked for.
        ((EditText) verify.findViewById(R.id.et_verify_code)).setText("0000");
        verify.findViewById(R.id.complete_verify).performClick();
        ProgramHost.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the session anonymous.
        assertTrue(UserSession.isAnonymous());

        ((EditText) verify.findViewById(R.id.et_verify_code)).setText("2468");
        verify.findViewById(R.id.complete_verify).performClick();
        // Sign-in completes asynchronously; finishing marks its end.
        ProgramHost.waitUntil(verify::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        java.util.List<String> started = new java.util.ArrayList<>();
        // Drains every started intent, because MainActivity need not be the first one.
        for (Intent i; (i = shadowOf(verify).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
    }
}
