/*
 * Tests simulated trading from the launcher's main screen, signed in as user 1001 on its 交易 tab
 * and then the simulate sub-tab. A test taps what a user would, then opens the activity the app
 * started with next(), because Robolectric only records started intents. get() seeds and checks
 * data directly on the API server, whose base address comes from the sollenex.api.base system
 * property. Records a test creates there are deleted in finally blocks, so other tests meet the
 * server's seeded data. shownList and firstChild locate the visible ExpandableListView and its
 * first child row, which several tests click or long-press.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.view.OrderInputLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SimulateFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Reads a whole response body. The \A delimiter matches only at the start of the input, so
     * next() returns everything as one token, and an empty body makes next() throw
     * NoSuchElementException.
     */
    private static String get(String path) throws Exception {
        return new Scanner(new URL(System.getProperty("sollenex.api.base") + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The launcher's main screen, signed in as 1001, on the 交易 tab that a touch on the bottom bar opens. */
    public static Activity signedInTradeTab() throws Exception {
        // Logon data is saved before the launcher starts, so the main screen opens signed in as
        // user 1001.
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        UserSession.getInstance().saveLogonData(logon);
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        // Index 3 is the fourth tab view on the bottom bar. It is tapped like a finger would tap
        // it, so the bar's own touch handling switches the tab.
        ProgramHost.tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3));
        return main;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first
     * ExpandableListView that is shown. Lists that are not shown are skipped, and the result is
     * null if none is shown.
     */
    static ExpandableListView shownList(View view) {
        if (view instanceof ExpandableListView && view.isShown()) {
            return (ExpandableListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int firstChild(ExpandableListView list) {
        int i = 0;
        // Skips group rows by turning each flat position into a packed one and testing its type.
        // The result is the flat index of the first child row, or getCount() when there is none,
        // which is what callers compare against.
        while (i < list.getCount() && ExpandableListView.getPackedPositionType(list.getExpandableListPosition(i)) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            i++;
        }
        return i;
    }

    /** Opens the next screen that the app started, as the system would. */
    public static Activity next() throws Exception {
        // Each call takes the oldest recorded start intent and builds its activity, so screens
        // open in the order the app started them.
        return ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
    }

    /** A signed-in user on the trading tab of the main screen switches to simulated trading. */
    private static Activity simulatedHome() throws Exception {
        Activity main = signedInTradeTab();
        ProgramHost.tap(ProgramHost.waitFor(main, main.getString(R.string.trade_tab_simulate)));
        // Polls until a holdings list is shown and holds at least one child row, meaning positions
        // have loaded.
        ProgramHost.waitUntil(() -> {
            ExpandableListView positions = shownList(main.getWindow().getDecorView());
            return positions != null && firstChild(positions) < positions.getCount();
        });
        // Drops the intents the home started while loading, so a test's next() gets the screen
        // that its own tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The home shows the account's holdings and profit rate; a holding opens its profit page, the action its history positions. */
    @Test
    public void positionsAndProfitPages() throws Exception {
        Activity home = simulatedHome();
        assertTrue(ProgramHost.visibleTexts(home).contains("Simulated account"));
        assertTrue(ProgramHost.visibleTexts(home).toString(), ProgramHost.visibleTexts(home).contains("+3.27%"));
        ExpandableListView positions = shownList(home.getWindow().getDecorView());
        int row = firstChild(positions);
        // Clicks the first holding through the list's item-click listener, passing that row's
        // view, flat position and id.
        positions.performItemClick(positions.getAdapter().getView(row, null, positions), row, positions.getItemIdAtPosition(row));
        List<String> profit = ProgramHost.visibleTexts(next());
        assertTrue(profit.toString(), profit.contains("浦发银行") && profit.contains("9.80"));

        // The history action sits on the home screen, and next() then opens the screen that the
        // click started.
        ProgramHost.clickText(home, home.getString(R.string.trade_simulate_home_action_history));
        List<String> history = ProgramHost.visibleTexts(next());
        assertTrue(history.toString(), history.contains("浦发银行") && history.contains("全部"));
    }

    /** Each account's totals are those of its own holdings: a second account shows only what it bought. */
    @Test
    public void totalsOfEachAccount() throws Exception {
        // Creates a second account on the server and extracts its aid from the JSON. The greedy
        // (?s).* in front makes the regex capture the last aid in the answer.
        String aid = get("/simulate/account_create.json?account_name=Second").replaceAll("(?s).*\"aid\":(\\d+).*", "$1");
        get("/simulate/trade_submit.json?gid=" + aid + "&symbol=SZ000001&type=1&price=11.0&shares=300&date=2026-12-16");
        // The new account now holds a buy of 300 shares at 11.0, so the rest of the test is
        // wrapped to delete that position and then the account, even on failure.
        try {
            Activity home = simulatedHome();
            assertTrue(ProgramHost.visibleTexts(home).toString(), ProgramHost.visibleTexts(home).contains("20.24万"));
            // The broker name in the list opens an account picker dialog; the test waits until
            // Second shows in it, then clicks that entry's parent view.
            shownList(home.getWindow().getDecorView()).findViewById(R.id.broker_name).performClick();
            ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Second") != null);
            ((View) ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Second").getParent()).performClick();
            // Waiting for a figure from the second account confirms the switch has happened before
            // all texts are read.
            ProgramHost.waitFor(home, "3435.00");
            List<String> texts = ProgramHost.visibleTexts(home);
            assertTrue(texts.toString(), texts.contains("3435.00") && texts.contains("+4.09%"));
        } finally {
            get("/simulate/position_delete.json?aid=" + aid + "&symbol=SZ000001");
            get("/simulate/account_delete.json?aid=" + aid);
        }
    }

    /** The settings open the account manager, which lists each account created, and renames and deletes one on the server. */
    @Test
    public void settingsManageAccounts() throws Exception {
        // openAccountManager leaves the manager as the next started intent, which next() opens
        // here.
        openAccountManager();
        Activity manager = next();
        for (String name : new String[]{"Third", "Fourth"}) {
            // 创建组合, where the action bar draws it
            ProgramHost.tap(manager.findViewById(R.id.action_bar).findViewById(R.id.action_right_nav_button));
            // The create action opens a CommonDialog; the name goes into its account_name field,
            // and its right button submits it.
            CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.account_name)).setText(name);
            ProgramHost.tap(dialog.getRightButton());
        }
        // Both new names must be listed before the rename, which shows that each create went
        // through.
        assertTrue(ProgramHost.visibleTexts(manager).toString(), ProgramHost.visibleTexts(manager).containsAll(List.of("Third", "Fourth")));
        // Tapping a listed name opens the rename dialog, which uses the same account_name field.
        ProgramHost.tap(ProgramHost.waitFor(manager, "Third"));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.account_name)).setText("Renamed");
        ProgramHost.tap(dialog.getRightButton());
        ProgramHost.waitFor(manager, "Renamed");
        // Checks the server's list, not only the screen, so the rename must really have been sent.
        assertTrue(get("/simulate/accounts.json").contains("\"name\":\"Renamed\""));

        for (String name : new String[]{"Renamed", "Fourth"}) {
            // The delete button sits in the same row as the name, so it is looked up from the
            // name's parent, and each delete is confirmed with the MaterialDialog's positive
            // button.
            ProgramHost.tap(((View) ProgramHost.waitFor(manager, name).getParent()).findViewById(R.id.delete));
            ProgramHost.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        }
        assertFalse(get("/simulate/accounts.json").contains("Renamed"));
        // Comparing the whole list in order fails on any text left over or added, not only on the
        // deleted names.
        assertEquals("[Simulated account, " + manager.getString(R.string.trade_simulate_account_manager) + ", 创建组合]",
                ProgramHost.visibleTexts(manager).toString());
    }

    /** An account deleted as the user leaves the manager, the answer coming after, leaves the server and the app's list, and the app goes on. */
    @Test
    public void deleteAnsweredAfterLeavingManager() throws Exception {
        get("/simulate/account_create.json?account_name=Gone");
        // The aid of Kept is extracted the same way, so the finally block can delete that account.
        String kept = get("/simulate/account_create.json?account_name=Kept").replaceAll("(?s).*\"aid\":(\\d+).*", "$1");
        // Rebuilds the delete route from the seed route's JSON with delay_ms added first:
        // substring(1) drops the seed's opening brace. For example, {"a":1} becomes
        // {"delay_ms":1500,"a":1}. This relies on the seed starting with a brace.
        ProgramHost.server().setRoute("/simulate/account_delete", "{\"delay_ms\":1500," + ProgramHost.seedRoute("/simulate/account_delete").substring(1));
        try {
            openAccountManager();
            // The manager is built with an ActivityController instead of run, so the test can
            // later pause, stop and destroy it itself.
            ActivityController<SingleFragmentActivity> manager = Robolectric.buildActivity(SingleFragmentActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            ProgramHost.tap(((View) ProgramHost.waitFor(manager.get(), "Gone").getParent()).findViewById(R.id.delete));
            // the user leaves while the delete is under way
            new Handler(Looper.getMainLooper()).postDelayed(() -> manager.pause().stop().destroy(), 300);
            ProgramHost.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
            // The server must no longer hold Gone, even though the screen that asked for the
            // delete is destroyed.
            assertFalse(get("/simulate/accounts.json").contains("Gone"));
            // TradeAccountManager's list must also drop Gone, so the late answer is still applied
            // after the screen has gone.
            assertTrue(ProgramHost.waitUntil(() -> TradeAccountManager.getSimulateAccounts().stream().noneMatch(a -> "Gone".equals(a.getName()))));
        } finally {
            // Restores the seed route so later deletes answer without delay, then deletes Kept;
            // Gone was already deleted by the test.
            ProgramHost.server().setRoute("/simulate/account_delete", ProgramHost.seedRoute("/simulate/account_delete"));
            get("/simulate/account_delete.json?aid=" + kept);
        }
    }

    /** An account whose name is past the rename's limit (the seed's) opens the rename dialog on a touch. */
    @Test
    public void longNameOpensRename() throws Exception {
        openAccountManager();
        Activity manager = next();
        // Tapping the seeded account's long name must still open a dialog, which the right
        // button's label identifies as the rename dialog.
        ProgramHost.tap(ProgramHost.waitFor(manager, "Simulated account"));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(manager.getString(R.string.trade_simulate_update), dialog.getRightButton().getText().toString());
    }

    /** From the simulated home, the settings' account manager is started (the next started screen). */
    private static void openAccountManager() throws Exception {
        // more_action starts the settings screen, which next() opens. Tapping its account-manager
        // row leaves the manager as the next started intent for the caller.
        Activity home = simulatedHome();
        ProgramHost.tap(home.findViewById(R.id.more_action));
        ProgramHost.tap(next().findViewById(R.id.setting_simulate_account_manage));
    }

    /** A touch on the column header of the history positions list opens nothing, and the page stays. */
    @Test
    public void historyHeaderTouchOpensNothing() throws Exception {
        Activity home = simulatedHome();
        ProgramHost.clickText(home, home.getString(R.string.trade_simulate_home_action_history));
        Activity history = next();
        ListView list = ((SNBPullToRefreshListView) history.findViewById(R.id.sw_list)).getRefreshableView();
        // Clicks position 0, the column header, through the list's item-click path.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        // Idling 200 gives a click handler that posts work time to start a screen before the test
        // checks that nothing was started.
        ProgramHost.idle(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(history.isFinishing());
    }

    /** The records list an order under the month of its date, with its stock's name. */
    @Test
    public void recordsByMonth() throws Exception {
        // Adds a buy to account 3001 through the API and keeps the tid from its answer, so both
        // the record and the position can be deleted afterwards.
        String tid = get("/simulate/trade_submit.json?gid=3001&symbol=SZ000001&type=1&price=11.0&shares=300&date=2026-10-12")
                .replaceAll("(?s).*\"tid\":(\\d+).*", "$1");
        try {
            Activity home = simulatedHome();
            ProgramHost.clickText(home, home.getString(R.string.trade_history));
            List<String> records = ProgramHost.visibleTexts(next());
            assertTrue(records.toString(), records.containsAll(List.of("2026年10月", "平安银行")));
        } finally {
            get("/simulate/transaction_delete.json?aid=3001&tid=" + tid);
            get("/simulate/position_delete.json?aid=3001&symbol=SZ000001");
        }
    }

    /**
     * 记一笔 by touch: a buy of a stock picked by search, its remark and date set at the form's end (a finger's drag
     * brings them above the order keys), sent by 添加交易, is listed under 历史 with its type and 成交额 (price × shares).
     */
    @Test
    public void recordAddedByTouchIsListed() throws Exception {
        Activity main = signedInTradeTab();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        ProgramHost.tap(ProgramHost.waitFor(main, main.getString(R.string.trade_tab_simulate)));
        View add = ProgramHost.waitFor(main, main.getString(R.string.trade_simulate_home_action_add));
        int[] at = new int[2];
        int[] bar = new int[2];
        tabs.getTabWidget().getLocationInWindow(bar);
        add.getLocationInWindow(at);
        // Makes up to five drags of -80 on the shown list while the add action's centre is at or
        // below the top of the tab bar, re-reading its location after each drag.
        for (int i = 0; i < 5 && at[1] + add.getHeight() / 2 >= bar[1]; i++, add.getLocationInWindow(at)) {
            // the bottom tabs lie over it: a finger brings it up
            ProgramHost.drag(shownList(main.getWindow().getDecorView()), -80);
        }
        // Clears the intents started so far, so next() opens the order screen that the tap on add
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ProgramHost.tap(add);
        Activity order = next();
        try {
            ProgramHost.tap(order.findViewById(R.id.order_stock));
            // peekNextStartedActivityForResult leaves the request queued, so next() can still open
            // the picker; the intent is kept to hand the picker's result back to the order screen.
            Intent asked = shadowOf(order).peekNextStartedActivityForResult().intent;
            Activity pick = next();
            ((EditText) pick.findViewById(R.id.search_input)).setText("平安");
            ProgramHost.tap((View) ProgramHost.waitFor(pick, "平安银行").getParent());
            // The picker and the order screen are separate activities, so the picker's result code
            // and intent are passed to the order screen by hand.
            shadowOf(order).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            for (int field : new int[]{R.id.order_buy_price, R.id.order_buy_amount}) {
                // Each field is tapped first so it takes focus as a user's field would, then
                // filled; 11.00 and 300 later give a 成交额 of 3300.00.
                EditText input = ((OrderInputLayout) order.findViewById(field)).getEditText();
                ProgramHost.tap(input);
                input.setText(field == R.id.order_buy_price ? "11.00" : "300");
            }
            // the box beside the form's end says that, checked, the record is posted as a status
            assertEquals(order.getString(R.string.trade_simulate_share_as_status), ((TextView) dragTo(order, R.id.share_checkbox)).getText().toString());
            TextView line = (TextView) dragTo(order, R.id.order_remark);
            assertEquals("添加备注", line.getHint().toString());
            ProgramHost.tap(line);
            // The remark screen is started for result, the same way as the stock picker, and its
            // result is handed back by hand.
            asked = shadowOf(order).peekNextStartedActivityForResult().intent;
            Activity remark = next();
            ((EditText) remark.findViewById(R.id.content_edit_text)).setText("首笔");
            ProgramHost.tap(remark.findViewById(R.id.confirm));
            shadowOf(order).receiveResult(asked, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
            // Waits until the returned remark shows in the form before moving on to the date.
            ProgramHost.waitFor(order, "首笔");
            ProgramHost.tap(dragTo(order, R.id.order_date_layout));
            // The date dialog is accepted with whatever date it opens on.
            ProgramHost.tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            line = (TextView) dragTo(order, R.id.order_submit_text);
            assertEquals("添加交易", line.getText().toString());
            ProgramHost.tap(line);
            // Polls the server's records until the remark appears, so the submit has reached the
            // server before the lists are checked.
            ProgramHost.waitUntil(() -> get("/transaction/records.json?aid=3001").contains("首笔"));

            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            ProgramHost.tap(ProgramHost.waitFor(main, main.getString(R.string.trade_history)));
            Activity records = next();
            ProgramHost.waitFor(records, "3300.00");
            List<String> texts = ProgramHost.visibleTexts(records);
            // The type is listed with its leading spaces exactly as the row shows it, and 3300.00
            // is 11 × 300.
            assertTrue(texts.toString(), texts.containsAll(List.of("平安银行", "   买入", "11", "300", "3300.00")));
        } finally {
            get("/simulate/transaction_delete.json?aid=3001&tid=" + get("/transaction/records.json?aid=3001").replaceAll("(?s).*\"tid\":(\\d+).*", "$1"));
            get("/simulate/position_delete.json?aid=3001&symbol=SZ000001");
        }
    }

    /** Drags the order form by a finger until the view stands in it above the order keys (when they show); the view. */
    private static View dragTo(Activity order, int id) throws Exception {
        // Finds the visible band of the form: from the form's top in the window to its bottom, cut
        // at the keys' top when the last content child is a KeyboardView that is shown.
        View form = order.findViewById(R.id.simulation_order_scroll_view);
        View view = order.findViewById(id);
        ViewGroup content = order.findViewById(android.R.id.content);
        int[] at = new int[2];
        // Each poll reuses the at array for three locations, so the form's top is saved in top
        // before the array is overwritten.
        assertTrue(ProgramHost.waitUntil(() -> {
            form.getLocationInWindow(at);
            int top = at[1];
            int bottom = top + form.getHeight();
            View keys = content.getChildAt(content.getChildCount() - 1);
            keys.getLocationInWindow(at);
            if (keys instanceof KeyboardView && keys.isShown()) {
                bottom = Math.min(bottom, at[1]);
            }
            view.getLocationInWindow(at);
            int centre = at[1] + view.getHeight() / 2;
            // The view's vertical centre must lie strictly inside the band; a centre exactly on an
            // edge still leads to a drag.
            if (centre > top && centre < bottom) {
                return true;
            }
            // A centre above the band drags by +80 and one below drags by -80, and the next poll
            // measures again.
            ProgramHost.drag(form, centre < top ? 80 : -80);
            return false;
        }));
        return view;
    }

    /** A recorded order is edited on the order screen (edit mode) and then deleted from the records. */
    @Test
    public void recordEditedAndDeleted() throws Exception {
        get("/simulate/trade_submit.json?gid=3001&symbol=00700&type=1&price=380.0&shares=100&date=2026-12-16");
        try {
            // The record was added through the API; the finally block deletes the position it
            // left, whether the edit and delete pass or fail.
            editAndDelete();
        } finally {
            get("/simulate/position_delete.json?aid=3001&symbol=00700");
        }
    }

    private void editAndDelete() throws Exception {
        Activity home = simulatedHome();
        ProgramHost.clickText(home, home.getString(R.string.trade_history));
        Activity records = next();
        ExpandableListView list = shownList(records.getWindow().getDecorView());
        int row = firstChild(list);
        // Calls the long-click listener directly with the first child's flat position and its
        // packed position as the id, passing null as the view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getExpandableListPosition(row));
        // Waits until the menu's first item is bound; item 0 opens the edit screen, and item 1 is
        // used later to delete.
        ProgramHost.waitUntil(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The edit screen is started for result, and its intent is kept so the result can be
        // returned to the records screen.
        Intent editIntent = shadowOf(records).getNextStartedActivityForResult().intent;
        Activity edit = ProgramHost.run(editIntent, 1000);
        assertTrue(ProgramHost.visibleTexts(edit).contains(edit.getString(R.string.trade_simulate_order_title_update)));
        EditText amount = ((OrderInputLayout) edit.findViewById(R.id.order_buy_amount)).getEditText();
        assertEquals("100", amount.getText().toString());
        amount.setText("200");
        edit.findViewById(R.id.order_submit_text).performClick();
        ProgramHost.waitUntil(edit::isFinishing);
        assertTrue(edit.isFinishing());
        // The server keeps shares as a floating-point number, so 200 appears as 200.0 in its JSON.
        assertTrue(get("/transaction/records.json?aid=3001").contains("\"shares\":200.0"));

        // Returns the edit screen's result code by hand, so the records screen refreshes and its
        // first child then reads 200 shares.
        shadowOf(records).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        ProgramHost.waitUntil(() -> ((SimulateTransaction) list.getExpandableListAdapter().getChild(0, 0)).getShares() == 200);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getExpandableListPosition(row));
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(1) != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // The delete item opens a confirmation dialog, and the test waits until its positive
        // button is shown before clicking it.
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).isShown());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls until the first group no longer returns a record as its first child, which marks
        // the record as removed from the list.
        ProgramHost.waitUntil(() -> list.getExpandableListAdapter().getChild(0, 0) == null);
        assertFalse(get("/transaction/records.json?aid=3001").contains("00700"));
        // An empty month keeps one row: the empty tip.
        assertNull(list.getExpandableListAdapter().getChild(0, 0));
    }
}
