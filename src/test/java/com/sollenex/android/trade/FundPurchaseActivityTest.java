/*
 * Runs the fund purchase screen both with and without a default trade account. With an account,
 * the test adds and selects one, then clicks the search input, which starts the fund picker for a
 * result. It runs the picker, picks the first search row, and hands the picker's result back
 * through receiveResult, because Robolectric does not deliver results between activities on its
 * own. The balance, the empty-amount toast and the help dialog are then checked. The finally block
 * removes the account and clears the default, so other tests do not see it.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import android.widget.EditText;
import android.widget.ListView;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FundPurchaseActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A fund picked in the fund picker (found by its symbol) shows the account's balance for it; no amount typed is refused with its message; the help icon explains the balance. */
    @Test
    public void balanceShownAndEmptyAmountRefused() throws Exception {
        // The account is parsed from JSON through the same parseAccount the app uses, then added
        // and made the default before the screen opens.
        TradeAccount account = TradeAccountManager.parseAccount(new JsonParser().parse(
                "{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\",\"etype\":\"CN\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(account);
        TradeAccountManager.saveDefaultAccount(account);
        try {
            Activity activity = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FundPurchaseActivity.class), 1000);
            activity.findViewById(R.id.order_search_input).performClick();
            // The search input starts the picker for a result; that same intent is passed back to
            // receiveResult below so the reply matches this request.
            Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
            // the fund picker finds the fund by its symbol, and hands it back
            Activity picker = ProgramHost.run(search, 500);
            ((EditText) picker.findViewById(R.id.search_input)).setText("F000001");
            ProgramHost.waitFor(picker, "Stand-in Growth Fund");
            assertTrue(ProgramHost.visibleTexts(picker).toString(), ProgramHost.visibleTexts(picker).contains("Stand-in Growth Fund"));
            ListView found = picker.findViewById(R.id.auto_search_list);
            // Clicking row 0 picks the first search hit, which sets the picker's result code and
            // intent.
            found.performItemClick(found.getChildAt(0), 0, 0);
            shadowOf(activity).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ProgramHost.waitFor(activity, "5.00万");
            assertTrue(ProgramHost.visibleTexts(activity).toString(), ProgramHost.visibleTexts(activity).contains("5.00万"));
            activity.findViewById(R.id.order_submit).performClick();
            // The toast is read right after the click with no wait, so the refusal must come from
            // the click itself.
            assertEquals("交易数量不可为0", ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.order_faq).performClick();
            // A non-null withText result means the latest dialog's view tree contains that text.
            assertTrue(ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "可用资金计算") != null);
        } finally {
            TradeAccountManager.removeAccount(account);
            TradeAccountManager.saveDefaultAccount(null);
        }
    }

    /** With no trade account chosen the fund screen still opens, with its fund search. */
    @Test
    public void opensWithoutTradeAccount() throws Exception {
        // The default account is cleared explicitly because TradeAccountManager state can be left
        // over from other tests.
        TradeAccountManager.saveDefaultAccount(null);
        Activity activity = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FundPurchaseActivity.class), 1000);
        // The screen must still be running, with its fund search visible.
        assertTrue(!activity.isFinishing() && activity.findViewById(R.id.order_search_input).isShown());
    }
}
