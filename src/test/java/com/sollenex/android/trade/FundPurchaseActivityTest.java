package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FundPurchaseActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Job 6: with a fund picked and no amount typed, the broker's fund order refuses with its message. */
    @Test
    public void emptyAmountIsRefused() throws Exception {
        TradeAccount account = TradeAccountManager.parseAccount(new JsonParser().parse(
                "{\"aid\":\"9002\",\"tid\":\"broker1\",\"tradeBroker\":{\"traderName\":\"Broker One\",\"etype\":\"CN\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(account);
        TradeAccountManager.saveDefaultAccount(account);
        try {
            Activity activity = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FundPurchaseActivity.class), 1000);
            activity.findViewById(R.id.order_search_input).performClick();
            Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
            Stock fund = new Stock();
            fund.setSymbol("F000001");
            fund.setName("Stand-in Growth Fund");
            shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("extra_stock", fund));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.order_submit).performClick();
            assertEquals("交易数量不可为0", ShadowToast.getTextOfLatestToast());
        } finally {
            TradeAccountManager.removeAccount(account);
            TradeAccountManager.saveDefaultAccount(null);
        }
    }
}
