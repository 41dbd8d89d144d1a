/*
 * Opens the new-stock notification settings page for one trade account and turns on its trade-home
 * switch. It waits for requests to settle, then writes false to the page's local preference and
 * reopens the page. A checked switch on the second opening can then only have come from the
 * server. The local server is started once for the class before the test runs.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TradeNewStockNotificationSettingFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A switched-on reminder is kept by the server: the page shows it again without the local copy. */
    @Test
    public void switchIsKeptByTheServer() throws Exception {
        // Only aid and tid are set. The same bundle is used for both openings, so both pages ask
        // about the same account.
        TradeAccount account = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"9006\",\"tid\":\"broker1\"}").getAsJsonObject());
        Bundle args = new Bundle();
        args.putParcelable(TradeNewStockNotificationSettingFragment.ARG_TRADE_ACCOUNT, account);
        Activity page = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                TradeNewStockNotificationSettingFragment.class, args), 1000);
        CompoundButton tradeHome = page.findViewById(R.id.trade_home_notify_switch);
        assertTrue(ProgramHost.visibleTexts(page).contains("交易首页提醒"));
        // The switch must start unchecked, or the final checked state would prove nothing about
        // the server keeping the change.
        assertFalse(tradeHome.isChecked());
        tradeHome.setChecked(true);
        // The request caused by setChecked has to finish before the local value is overwritten;
        // otherwise the reopened page could reach the server before the server has the new state.
        ProgramHost.waitUntil(ProgramHost::settled);

        // Overwriting the local key with false means only the server's stored state can check the
        // switch on the reopened page.
        PrivilegePreferences.putBoolean(page, "trade_new_stock_notify_trade_home", false);
        page = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                TradeNewStockNotificationSettingFragment.class, args), 1000);
        assertTrue(((CompoundButton) page.findViewById(R.id.trade_home_notify_switch)).isChecked());
    }
}
