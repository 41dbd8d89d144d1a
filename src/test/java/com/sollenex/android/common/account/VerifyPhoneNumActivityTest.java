/*
 * Tests phone binding in VerifyPhoneNumActivity against the local server. Local checks ask first
 * for the phone and then for the code. The code is requested and its sent toast awaited, and a
 * wrong code is answered with a MaterialDialog showing the server's message while the screen stays
 * open. The right code closes the screen with a success toast.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void bindingAPhoneRefusesAWrongCodeWithItsMessageAndAcceptsTheRightOne() throws Exception {
        VerifyPhoneNumActivity bind = Robolectric.buildActivity(VerifyPhoneNumActivity.class).setup().get();
        // With both fields empty, the toast asks for the phone, so the phone is checked first.
        bind.findViewById(R.id.complete_verify).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.phoneNumber)).setText("13800000000");
        bind.findViewById(R.id.complete_verify).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A code has to be requested before a code can be verified, so the test waits for the sent
        // toast first.
        bind.findViewById(R.id.get_verification_code).performClick();
        ProgramHost.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.verify_code)).setText("0000");
        bind.findViewById(R.id.complete_verify).performClick();
        // The dialog may exist before its content view is set, so the null check comes before the
        // text is read.
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && "验证码错误".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        assertEquals("验证码错误", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // A wrong code leaves the screen open for another try.
        assertFalse(bind.isFinishing());

        // The stand-in's SMS gateway issues 2468 to the phone it was asked for.
        ((EditText) bind.findViewById(R.id.verify_code)).setText("2468");
        bind.findViewById(R.id.complete_verify).performClick();
        // Success is asynchronous, so the test waits until the screen is finishing before it reads
        // the toast.
        ProgramHost.waitUntil(bind::isFinishing);
        assertTrue(bind.isFinishing());
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
    }
}
