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
        bind.findViewById(R.id.complete_verify).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.phoneNumber)).setText("13800000000");
        bind.findViewById(R.id.complete_verify).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.verify_code)).setText("0000");
        ProgramHost.server().setRoute("/phone/verify", "{\"error\":{\"code\":20050,\"description\":\"验证码错误\"}}");
        bind.findViewById(R.id.complete_verify).performClick();
        LoginActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("验证码错误", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(bind.isFinishing());

        ProgramHost.server().setRoute("/phone/verify", "{\"body\":{\"success\":true}}");
        ((EditText) bind.findViewById(R.id.verify_code)).setText("1234");
        bind.findViewById(R.id.complete_verify).performClick();
        LoginActivityTest.waitFor(bind::isFinishing);
        assertTrue(bind.isFinishing());
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
    }
}
