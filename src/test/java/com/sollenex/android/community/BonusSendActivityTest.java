/*
 * Fills BonusSendActivity's count and amount fields, sends, and builds CashierActivity from the
 * intent that was started for a result. The first test checks the floor notice, the amount and
 * description the cashier shows, and that the test server's cashier answers unpaid while the
 * sender stays open. The second checks that a two-decimal amount reaches the cashier unchanged.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BonusSendActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void redPacketGoesToTheCashierWhichAnswersUnpaid() throws Exception {
        BonusSendActivity send = Robolectric.buildActivity(BonusSendActivity.class).setup().get();
        // an amount under the floor is refused with the floor that the check applies
        ((EditText) send.findViewById(R.id.bonus_number)).setText("4");
        ((EditText) send.findViewById(R.id.bonus_money)).setText("0.40");
        // The notice is checked straight after the text changes, with no click: 0.40 lies under
        // the 0.50 floor that the message names.
        assertTrue(((TextView) send.findViewById(R.id.bonus_error_notice)).getText().toString().contains("不能低于 0.50 元"));
        ((EditText) send.findViewById(R.id.bonus_money)).setText("1.50");
        // 1.50 across four packets clears the floor, so this send goes on to the cashier.
        send.findViewById(R.id.bonus_send).performClick();

        ShadowActivity.IntentForResult pay = shadowOf(send).getNextStartedActivityForResult();
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, pay.intent).setup().get();
        assertEquals("1.50", ((TextView) cashier.findViewById(R.id.cashier_amount)).getText().toString());
        assertEquals("共 4 个红包", ((TextView) cashier.findViewById(R.id.cashier_description)).getText().toString());
        cashier.findViewById(R.id.cashier_pay).performClick();
        // The cashier finishes once the pay request has been answered.
        ProgramHost.waitUntil(cashier::isFinishing);

        assertTrue(cashier.isFinishing());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // The default is true, so a false here means the extra was set to false, not left out.
        assertFalse(shadowOf(cashier).getResultIntent().getBooleanExtra("result_pay_state", true));
        // Hands the cashier's result back to the sender as onActivityResult would. RESULT_OK
        // carrying an unpaid state must leave the sender open.
        shadowOf(send).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(cashier).getResultIntent());
        assertFalse(send.isFinishing());
    }

    @Test
    public void aTwoDecimalAmountReachesTheCashierToTheCent() throws Exception {
        BonusSendActivity send = Robolectric.buildActivity(BonusSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.bonus_number)).setText("4");
        ((EditText) send.findViewById(R.id.bonus_money)).setText("2.01");
        send.findViewById(R.id.bonus_send).performClick();

        ShadowActivity.IntentForResult pay = shadowOf(send).getNextStartedActivityForResult();
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, pay.intent).setup().get();
        // 2.01 has no exact binary double, so this checks that the cashier shows the amount to the
        // cent.
        assertEquals("2.01", ((TextView) cashier.findViewById(R.id.cashier_amount)).getText().toString());
    }
}
