package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HkOrderConditionTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * A Hong Kong share's order page (etype HKEX) asks the broker's order condition in place of the quote:
     * no quote price is put in the price field, and for the typed price the amount shows what may be bought.
     */
    @Test
    public void hkShareOrderTakesTheOrderCondition() throws Exception {
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        TradeAccountManager.saveDefaultAccount(bound);
        try {
            // as a stock card's trade button does, from the screen it is on
            TradeAccountManager.openTradePage(Robolectric.buildActivity(Activity.class).setup().get(), "00700", false, 30);
            ProgramHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Activity order = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
            EditText amount = order.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText);
            EditText price = order.findViewById(R.id.order_price_input_container).findViewById(R.id.order_input_editText);
            assertEquals("", price.getText().toString());
            price.setText("380");
            // 50000.00 buys 131 at 380: one lot of 100 (the 200 held are what may be sold)
            ProgramHost.waitUntil(() -> "可买100".equals(String.valueOf(amount.getHint())));
            assertEquals("可买100", amount.getHint().toString());
        } finally {
            TradeAccountManager.saveDefaultAccount(null);
            TradeAccountManager.removeAccount(bound);
        }
    }
}
