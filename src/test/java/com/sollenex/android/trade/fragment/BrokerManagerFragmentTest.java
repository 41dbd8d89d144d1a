/*
 * Adds a bound account for broker1 to TradeAccountManager and opens the broker manager page in a
 * SingleFragmentActivity. The page's visible texts must show that broker exactly once, with its
 * real account id and the signed-in label, and also the server's Broker Two. The test then climbs
 * from the broker's name to its row's delete button, confirms the dialog and waits until the name
 * is gone. The finally block removes the account again, because TradeAccountManager's list is
 * shared by later tests.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrokerManagerFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The bound broker shows signed in with its account, the server's other brokers below; unbinding drops it. */
    @Test
    public void listsAndUnbindsBrokers() throws Exception {
        // realAccountId 8801 is the number the page must show for the bound broker, and
        // successBondStatus true is what marks the broker as signed in.
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser().parse("{\"aid\":\"9003\",\"tid\":\"broker1\","
                + "\"realAccountId\":\"8801\",\"successBondStatus\":true,\"tradeBroker\":{\"traderName\":\"Broker One\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        try {
            Activity activity = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                    BrokerManagerFragment.class, new Bundle()), 1000);
            List<String> texts = ProgramHost.visibleTexts(activity);
            // A count of exactly 1 checks that the bound broker is not listed a second time among
            // the server's brokers.
            assertEquals(texts.toString(), 1, Collections.frequency(texts, "Broker One"));
            assertTrue(texts.toString(), texts.contains("8801") && texts.contains("已登录")
                    && texts.contains("Broker Two"));

            View delete = null;
            // Starts at the view showing Broker One and climbs one parent at a time until an
            // ancestor contains a delete view, so the button found is the one nearest that name.
            // The loop has no stop at the root and relies on such a row existing.
            for (View row = ProgramHost.withText(activity.getWindow().getDecorView(), "Broker One"); delete == null; row = (View) row.getParent()) {
                delete = row.findViewById(R.id.delete);
            }
            // The click opens a MaterialDialog, and its positive button confirms the unbinding.
            delete.performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // The unbind answer arrives asynchronously, so the test polls until the list drops the
            // name before asserting.
            ProgramHost.waitUntil(() -> !ProgramHost.visibleTexts(activity).contains("Broker One"));
            assertFalse(ProgramHost.visibleTexts(activity).contains("Broker One"));
        } finally {
            // Removing the account in finally keeps the shared account list clean even when an
            // assertion fails.
            TradeAccountManager.removeAccount(bound);
        }
    }

}
