package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindBrokerActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Binding a broker account refuses a wrong trade password; the right one binds it and closes the page. */
    @Test
    public void bindsWithTheTradePassword() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindBrokerActivity.class).putExtra("extra_broker",
                TradeAccountManager.parseAccount(new JsonParser().parse("{\"tid\":\"GLZQ\",\"tradeBroker\":{\"traderName\":\"Second Stand-in Securities\"}}").getAsJsonObject()));
        Activity bind = ProgramHost.run(intent, 1000);
        assertTrue(ProgramHost.visibleTexts(bind).contains("Second Stand-in Securities"));
        ((EditText) bind.findViewById(R.id.bind_broker_account)).setText("8802");
        ((EditText) bind.findViewById(R.id.bind_broker_password)).setText("111111");
        bind.findViewById(R.id.bind_broker_submit).performClick();
        ProgramHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(bind.getString(R.string.trade_broker_auth_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.bind_broker_password)).setText("246800");
        bind.findViewById(R.id.bind_broker_submit).performClick();
        ProgramHost.waitUntil(() -> bind.isFinishing() && TradeAccountManager.findAccount("8802") != null);
        assertTrue(bind.isFinishing());
        assertEquals("Second Stand-in Securities", TradeAccountManager.findAccount("8802").getTradeBroker().getTraderName());
    }
}
