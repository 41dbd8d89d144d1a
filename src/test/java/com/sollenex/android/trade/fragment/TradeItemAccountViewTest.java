package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeItemAccountViewTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private final TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
            .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\"}}").getAsJsonObject());

    @Before
    public void bindBroker() {
        TradeAccountManager.addAccount(bound);
        UserSession.getInstance().clearTradeToken("PAMID");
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

    /** Types a trade password into the broker sign-in that opened. */
    private static void signIn(String password) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        ((CommonDialog) dialog).getRightButton().performClick();
        ProgramHost.waitUntil(() -> ShadowToast.shownToastCount() > toasts || UserSession.getInstance().getBrokerToken("8801") != null);
    }

    /** Runs the screen's posted work, its clock going on, until it shows the texts, within the host's bound. */
    private static void waitForTexts(Activity activity, List<String> texts) throws Exception {
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(activity).containsAll(texts));
    }

    /**
     * A broker's records open from its account and list each of the server's orders of this month with its number (not
     * last month's 招商银行), under the tabs; a cleared position opens its trades.
     */
    @Test
    public void recordsListOrders() throws Exception {
        Activity records = openFromHome(R.string.trade_history);
        assertTrue(ProgramHost.visibleTexts(records).toString(), ProgramHost.visibleTexts(records).containsAll(List.of("平安银行", "浦发银行", "腾讯控股", "X8803", "X8801", "X8802")));
        assertFalse(ProgramHost.visibleTexts(records).contains("招商银行"));
        ProgramHost.clickText(records, records.getString(R.string.trade_cleared_position));
        waitForTexts(records, List.of("2026年11月", "+6.630%"));
        assertTrue(ProgramHost.visibleTexts(records).toString(), ProgramHost.visibleTexts(records).containsAll(List.of("2026年11月", "+6.630%")));
        ExpandableListView cleared = SimulateFragmentTest.shownList(records.getWindow().getDecorView());
        int row = SimulateFragmentTest.firstChild(cleared);
        cleared.performItemClick(cleared.getAdapter().getView(row, null, cleared), row, cleared.getItemIdAtPosition(row));
        Activity detail = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        View faq = detail.findViewById(R.id.faq_cost_total_amount);
        assertTrue(faq.getWidth() > 0 && faq.getHeight() > 0);
        faq.performClick();
        assertTrue(ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.trade_cost_total_amount_explain)) != null);
        // the trades are listed below the position's head: scrolled to as a user would
        ExpandableListView trades = SimulateFragmentTest.shownList(detail.getWindow().getDecorView());
        trades.setSelection(trades.getCount() - 1);
        waitForTexts(detail, List.of("10:31"));
        assertTrue(ProgramHost.visibleTexts(detail).toString(), ProgramHost.visibleTexts(detail).containsAll(List.of("平安银行", "卖出", "10:31")));
    }

    /**
     * A broker's records list the account's trades by day on the statement and transaction tabs: a touch on a day's
     * line opens that day, beside the day open; the statement's filter lists the kind picked.
     */
    @Test
    public void recordsListStatementsByDay() throws Exception {
        Activity records = openFromHome(R.string.trade_history);
        int[][] tabs = {{R.string.trade_statement, R.string.trade_history_statement_no_record_tip},
                {R.string.trade_transaction_history, R.string.trade_history_transaction_no_record_tip}};
        for (int[] tabAndTip : tabs) {
            ProgramHost.tap(ProgramHost.waitFor(records, records.getString(tabAndTip[0])));
            ProgramHost.tap(ProgramHost.waitFor(records, "2026-12-15"));
            waitForTexts(records, List.of("2026-12-15", "浦发银行"));
            assertTrue(ProgramHost.visibleTexts(records).toString(), ProgramHost.visibleTexts(records).containsAll(List.of("2026-12-15", "浦发银行")));
            // the day's record shows in place of its empty tip
            assertFalse(ProgramHost.visibleTexts(records).contains(records.getString(tabAndTip[1])));
            ProgramHost.tap(ProgramHost.waitFor(records, "2026-12-14"));
            waitForTexts(records, List.of("浦发银行", "平安银行"));
            assertTrue(ProgramHost.visibleTexts(records).toString(), ProgramHost.visibleTexts(records).containsAll(List.of("浦发银行", "平安银行")));
        }
        assertTrue(ProgramHost.visibleTexts(records).toString(), ProgramHost.visibleTexts(records).contains("2020.00"));
        // the statement's column titles stand in one row, 筛选 among them opening the filter
        ProgramHost.tap(ProgramHost.waitFor(records, records.getString(R.string.trade_statement)));
        View filter = records.findViewById(R.id.title_column_one_layout), time = ProgramHost.withText(filter.getRootView(), "时间");
        int[] at = new int[2], timeAt = new int[2];
        filter.getLocationInWindow(at);
        time.getLocationInWindow(timeAt);
        assertTrue(timeAt[1] > at[1] && timeAt[1] + time.getHeight() < at[1] + filter.getHeight());
        ProgramHost.tap(filter);
        ProgramHost.tap(ProgramHost.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "转账"));
        waitForTexts(records, List.of(records.getString(R.string.trade_history_statement_no_record_tip)));
        assertFalse(ProgramHost.visibleTexts(records).contains("浦发银行"));
    }

    /**
     * A signed-out broker's bank transfer is off until an amount is typed, then runs the broker's
     * sign-in: a wrong trade password is refused, the right one sends the transfer; the records tab then lists a transfer in and one out
     * by their direction.
     */
    @Test
    public void transferSignsIn() throws Exception {
        Activity transfer = openFromHome(R.string.bank_transfer);
        ViewGroup pager = transfer.findViewById(R.id.pager);
        // with nothing typed a touch sends nothing: the button is off
        ProgramHost.tap(pager.getChildAt(0).findViewById(R.id.transfer_action));
        assertFalse(pager.getChildAt(0).findViewById(R.id.transfer_action).isEnabled());
        ProgramHost.tap(pager.getChildAt(0).findViewById(R.id.amount));
        ((EditText) pager.getChildAt(0).findViewById(R.id.amount)).setText("1500");
        // the bank asks no password: the amount alone enables the button
        assertTrue(pager.getChildAt(0).findViewById(R.id.transfer_action).isEnabled());
        pager.getChildAt(0).findViewById(R.id.transfer_action).performClick();
        signIn("123456");
        assertEquals(transfer.getString(R.string.trade_broker_auth_unavailable), ShadowToast.getTextOfLatestToast());

        pager.getChildAt(0).findViewById(R.id.transfer_action).performClick();
        signIn("135790");
        ((EditText) pager.getChildAt(1).findViewById(R.id.amount)).setText("700");
        pager.getChildAt(1).findViewById(R.id.transfer_action).performClick();
        waitForTexts(transfer, List.of("+1500.00", "-700.00"));
        assertTrue(ProgramHost.visibleTexts(transfer).toString(), ProgramHost.visibleTexts(transfer).containsAll(List.of("+1500.00", "-700.00")));
    }

    /** A transfer out beyond what the account can take out is refused with the server's error. */
    @Test
    public void transferBeyondFetchBalanceRefused() throws Exception {
        Activity transfer = openFromHome(R.string.bank_transfer);
        ViewGroup pager = transfer.findViewById(R.id.pager);
        ((EditText) pager.getChildAt(1).findViewById(R.id.amount)).setText("64000");
        pager.getChildAt(1).findViewById(R.id.transfer_action).performClick();
        signIn("135790");
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "可取资金不足") != null);
        assertTrue(ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "可取资金不足") != null);
    }

    /** The broker's name opens the account switcher, which lists each bound broker; a tap switches to it and closes. */
    @Test
    public void brokerNameSwitchesAccount() throws Exception {
        TradeAccount second = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8802\",\"tid\":\"GLZQ\",\"tradeBroker\":{\"traderName\":\"Second Stand-in Securities\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(second);
        try {
            Activity home = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                    TradeFragment.class, new Bundle()), 1000);
            ProgramHost.clickText(home, "Stand-in Securities");
            Dialog switcher = ShadowDialog.getLatestDialog();
            View row = (View) ProgramHost.withText(switcher.getWindow().getDecorView(), "Second Stand-in Securities").getParent();
            ListView list = (ListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
            ProgramHost.waitFor(home, "Second Stand-in Securities");
            assertTrue(!switcher.isShowing() && ProgramHost.visibleTexts(home).contains("Second Stand-in Securities"));
        } finally {
            TradeAccountManager.removeAccount(second);
        }
    }

    /**
     * The new-share list shows the server's issues of today, each by its name, price and day: out of the subscription
     * hours (Shanghai) 全部申购 stays off and tells when they open; within them, once subscribed (after the sign-in), the
     * records tab shows the code and price.
     */
    @Test
    @Config(instrumentedPackages = "com.sollenex.android.trade")
    public void newSharesListed() throws Exception {
        java.time.ZonedDateTime today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).atStartOfDay(java.time.ZoneId.of("Asia/Shanghai"));
        SystemClock.setCurrentTimeMillis(today.plusHours(9).toInstant().toEpochMilli());
        Activity early = openFromHome(R.string.trade_get_new_stock);
        List<String> shown = List.of("Stand-in New Share(787999)", "发行价", "20.5元", "今天", "9:30-15:00");
        waitForTexts(early, shown);
        assertTrue(ProgramHost.visibleTexts(early).toString(), ProgramHost.visibleTexts(early).containsAll(shown));
        assertFalse(early.findViewById(R.id.subscribe_all_action).isEnabled());
        SystemClock.setCurrentTimeMillis(today.plusHours(10).toInstant().toEpochMilli());
        Activity newShares = ProgramHost.run(early.getIntent(), 1000);
        ProgramHost.waitUntil(() -> newShares.findViewById(R.id.subscribe_all_action).isEnabled());
        ProgramHost.tap(newShares.findViewById(R.id.subscribe_all_action));
        signIn("135790");
        ProgramHost.tap(((CommonDialog) ShadowDialog.getLatestDialog()).getRightButton());
        ProgramHost.waitUntil(ProgramHost::settled);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity again = ProgramHost.run(newShares.getIntent(), 1000);
        ProgramHost.clickText(again, "申购记录");
        waitForTexts(again, List.of("Stand-in New Share(787999)", "申购价20.50元"));
        assertTrue(ProgramHost.visibleTexts(again).toString(), ProgramHost.visibleTexts(again).containsAll(List.of("Stand-in New Share(787999)", "申购价20.50元")));
    }

    /**
     * A new share is subscribed by its own 申购 within the hours: after the sign-in, 3000 typed in its form and 确定
     * touched, 申购记录 lists the order of 3,000 shares.
     */
    @Test
    @Config(instrumentedPackages = "com.sollenex.android.trade")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newShareSubscribedByItsForm() throws Exception {
        java.time.ZonedDateTime today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).atStartOfDay(java.time.ZoneId.of("Asia/Shanghai"));
        SystemClock.setCurrentTimeMillis(today.plusHours(10).toInstant().toEpochMilli());
        Activity home = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                TradeFragment.class, new Bundle()), 1000);
        ProgramHost.tap(ProgramHost.waitFor(home, home.getString(R.string.trade_get_new_stock)));
        Activity newShares = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        ProgramHost.waitFor(newShares, "Stand-in New Share(787999)");
        ProgramHost.tap(newShares.findViewById(R.id.subscribe));
        signIn("135790");
        Activity form = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        ((EditText) form.findViewById(R.id.subscribe_amount)).setText("3000");
        ProgramHost.tap(form.findViewById(R.id.confirm));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // a frame drawn lets the tab strip's scroll settle, as a screen does before a finger comes
        View root = newShares.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ProgramHost.tap(ProgramHost.waitFor(newShares, "申购记录"));
        waitForTexts(newShares, List.of("申购3,000股"));
        assertTrue(ProgramHost.visibleTexts(newShares).toString(), ProgramHost.visibleTexts(newShares).contains("申购3,000股"));
    }

    /** The simulated home moves under a finger to its holding, whose row opens the holding's profit page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void simulatedHoldingTouched() throws Exception {
        Activity main = SimulateFragmentTest.signedInTradeTab();
        ProgramHost.tap(ProgramHost.waitFor(main, main.getString(R.string.trade_tab_simulate)));
        ProgramHost.waitUntil(() -> SimulateFragmentTest.shownList(main.getWindow().getDecorView()) != null
                && SimulateFragmentTest.shownList(main.getWindow().getDecorView()).getCount() > SimulateFragmentTest.firstChild(SimulateFragmentTest.shownList(main.getWindow().getDecorView())));
        ExpandableListView positions = SimulateFragmentTest.shownList(main.getWindow().getDecorView());
        ProgramHost.drag(positions, -100);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ProgramHost.tap((View) ProgramHost.withText(positions, "浦发银行").getParent().getParent());
        List<String> profit = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500));
        assertTrue(profit.toString(), profit.contains("浦发银行") && profit.contains("9.80"));
    }
}
