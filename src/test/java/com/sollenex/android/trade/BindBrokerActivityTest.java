/*
 * Walks through binding a second broker account from a signed-in trade tab. The bind screen
 * refuses one password with a toast and stays open, then accepts another and finishes. Afterwards,
 * the settings' broker management page and password-expiry page both list the two brokers. State
 * is shared through TradeAccountManager, whose findAccount is polled to know the binding has been
 * stored. It is also shared through the main activity from SimulateFragmentTest.signedInTradeTab,
 * whose more_action button leads to settings.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.trade.fragment.SimulateFragmentTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindBrokerActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Binding a broker account refuses a wrong trade password; the right one binds it and closes the page, and 交易's
     * 设置 → 券商管理 lists it beside the account that was bound before, as the password-expiry page does.
     */
    @Test
    public void bindsWithTheTradePassword() throws Exception {
        Activity main = SimulateFragmentTest.signedInTradeTab();
        // Waiting for the first broker's name ensures the earlier account exists before the new
        // one is bound.
        ProgramHost.waitFor(main, "Stand-in Securities");
        // The broker extra is built with TradeAccountManager.parseAccount from JSON carrying only
        // tid and traderName.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindBrokerActivity.class).putExtra("extra_broker",
                TradeAccountManager.parseAccount(new JsonParser().parse("{\"tid\":\"GLZQ\",\"tradeBroker\":{\"traderName\":\"Second Stand-in Securities\"}}").getAsJsonObject()));
        Activity bind = ProgramHost.run(intent, 1000);
        assertTrue(ProgramHost.visibleTexts(bind).contains("Second Stand-in Securities"));
        ((EditText) bind.findViewById(R.id.bind_broker_account)).setText("8802");
        ((EditText) bind.findViewById(R.id.bind_broker_password)).setText("111111");
        ProgramHost.tap(bind.findViewById(R.id.bind_broker_submit));
        ProgramHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused password shows the trade_broker_auth_unavailable string as a toast, and the
        // screen keeps running.
        assertEquals(bind.getString(R.string.trade_broker_auth_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.bind_broker_password)).setText("246800");
        ProgramHost.tap(bind.findViewById(R.id.bind_broker_submit));
        // Polling both conditions ensures the account has actually been stored, not merely that
        // the screen is closing.
        ProgramHost.waitUntil(() -> bind.isFinishing() && TradeAccountManager.findAccount("8802") != null);
        assertTrue(bind.isFinishing());
        ProgramHost.tap(main.findViewById(R.id.more_action));
        // Each tap starts exactly one activity, which is taken from the next started intent and
        // run.
        Activity setting = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        ProgramHost.tap(setting.findViewById(R.id.setting_broker_management));
        Activity manager = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        ProgramHost.waitFor(manager, "3100008802");
        assertTrue(ProgramHost.visibleTexts(manager).toString(), ProgramHost.visibleTexts(manager).containsAll(
                List.of("Stand-in Securities", "3100008801", "Second Stand-in Securities", "3100008802")));
        // The tap goes to the same settings activity again, after the broker manager has been
        // opened from it.
        ProgramHost.tap(setting.findViewById(R.id.setting_password_expired_time));
        List<String> expiry = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000));
        assertTrue(expiry.toString(), expiry.containsAll(List.of("Stand-in Securities", "Second Stand-in Securities")));
    }
}
