package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradeItemAccountViewTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private final TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
            .parse("{\"aid\":\"9002\",\"tid\":\"broker1\",\"tradeBroker\":{\"traderName\":\"Broker One\"}}").getAsJsonObject());

    @Before
    public void bindBroker() {
        TradeAccountManager.addAccount(bound);
    }

    @After
    public void unbindBroker() {
        TradeAccountManager.removeAccount(bound);
    }

    /** Opens the trading home with the bound, signed-out broker and follows one of its account's buttons. */
    private static Activity openFromHome(int button) throws Exception {
        Activity home = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                TradeFragment.class, new Bundle()), 1000);
        ProgramHost.clickText(home, home.getString(button));
        return ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
    }

    /** Types a trade password into the broker sign-in that opened: the stand-in refuses it. */
    private static void signInRefuses(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("123456");
        ((CommonDialog) dialog).getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.trade_broker_auth_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /** Job 3: a signed-out broker's records open from its account and list the server's orders. */
    @Test
    public void recordsListOrders() throws Exception {
        ProgramHost.server().setRoute("/trade/orders", "{\"body\":[{\"sname\":\"Bank A\",\"scode\":\"600000\",\"price\":\"10.12\",\"amount\":\"100\"}]}");
        try {
            Activity records = openFromHome(R.string.trade_history);
            assertTrue(ProgramHost.visibleTexts(records).toString(), ProgramHost.visibleTexts(records).contains("Bank A"));
        } finally {
            ProgramHost.server().setRoute("/trade/orders", "{\"body\":[]}");
        }
    }

    /** Jobs 4 and 5: a signed-out broker's bank transfer and new-share subscription run the broker's sign-in first. */
    @Test
    public void transferAndNewSharesAskSignIn() throws Exception {
        Activity transfer = openFromHome(R.string.bank_transfer);
        ((EditText) transfer.findViewById(R.id.amount)).setText("100");
        transfer.findViewById(R.id.transfer_action).performClick();
        signInRefuses(transfer);

        Activity newShares = openFromHome(R.string.trade_get_new_stock);
        newShares.findViewById(R.id.subscribe_all_action).performClick();
        signInRefuses(newShares);
    }
}
