/*
 * Drives the simulated trading screens: SimulationOrderActivity for buy, join/split and bonus
 * orders, account choice and input limits, and SimulateBankTransferContainerFragment for cash
 * transfers. Each test first sends the local broadcast that fills TradeAccountManager's simulated
 * accounts. It then works the views through ProgramHost and reads results from adapters, toasts,
 * dialogs or the server's JSON. Tests that change shared server state (a holding, cash or a route)
 * undo it afterwards, because other tests read the seeded data. The views helper flattens a view
 * tree so that views can be found by type or id.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import com.google.gson.Gson;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.fragment.SimulateBankTransferContainerFragment;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.SimulateTransferRecord;
import com.sollenex.android.trade.view.IndicatorTabView;
import com.sollenex.android.trade.view.OrderInputLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SimulationOrderActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The program loads the simulated accounts by this broadcast (as the simulated home does). */
    private static void loadAccounts() throws Exception {
        // Tests call this first because later steps read getSimulateAccounts().get(0) or expect
        // the account's name on the page; the wait ends once the list is non-empty.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
        ProgramHost.waitUntil(() -> !TradeAccountManager.getSimulateAccounts().isEmpty());
    }

    /**
     * Lists the view and all of its descendants depth-first, parent before children, hidden views
     * included; callers that keep the last match of a type get the last such view in this order.
     */
    private static List<View> views(View view) {
        List<View> found = new ArrayList<>();
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** A buy order placed on a stock not held is kept by the server and shows in the positions and history. */
    @Test
    public void buyOrderShowsInHistory() throws Exception {
        loadAccounts();

        Activity activity = ProgramHost.run(SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(),
                null, "BUY", "SZ000001", 11), 1500);
        List<String> before = ProgramHost.visibleTexts(activity);
        // Before anything is typed, the page shows the loaded account's name and the stock's name
        // with its code.
        assertTrue(before.toString(), before.contains("Simulated account"));
        assertTrue(before.toString(), before.contains("平安银行 SZ000001"));
        // Without an amount the order can't be sent.
        assertFalse(activity.findViewById(R.id.order_submit_text).isEnabled());

        ((OrderInputLayout) activity.findViewById(R.id.order_buy_price)).getEditText().setText("11.45");
        ((OrderInputLayout) activity.findViewById(R.id.order_buy_amount)).getEditText().setText("300");
        assertTrue(activity.findViewById(R.id.order_submit_text).isEnabled());
        activity.findViewById(R.id.order_submit_text).performClick();
        ProgramHost.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && ProgramHost.settled());

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        ListView positions = null;
        ExpandableListView history = null;
        // ExpandableListView is a subclass of ListView, so it is tested first; otherwise the
        // history list would also be taken as the positions list.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof ExpandableListView) {
                history = (ExpandableListView) view;
            } else if (view instanceof ListView) {
                positions = (ListView) view;
            }
        }
        List<String> held = new ArrayList<>();
        // Only SimulatePosition items count; the adapter may hold items of other types, and those
        // are skipped.
        for (int i = 0; i < positions.getAdapter().getCount(); i++) {
            if (positions.getAdapter().getItem(i) instanceof SimulatePosition) {
                SimulatePosition position = (SimulatePosition) positions.getAdapter().getItem(i);
                held.add(position.getSymbol() + " " + position.getShares());
            }
        }
        // getShares is a double, hence the ".0". The new buy of 300 sits beside the seeded
        // SH600000 holding of 20000.
        assertTrue(held.toString(), held.contains("SZ000001 300.0") && held.contains("SH600000 20000.0"));

        for (View view : views(activity.getWindow().getDecorView())) {
            // Clicks the tab whose text is 交易记录 to show the records, then waits until the load has
            // settled.
            if (view instanceof IndicatorTabView && "交易记录".equals(((IndicatorTabView) view).getText())) {
                view.performClick();
            }
        }
        ProgramHost.waitUntil(ProgramHost::settled);
        ExpandableListAdapter records = history.getExpandableListAdapter();
        // Group 0 holds exactly one transaction, the order just placed.
        assertEquals(1, records.getChildrenCount(0));
        SimulateTransaction placed = (SimulateTransaction) records.getChild(0, 0);
        assertEquals("SZ000001", placed.getSymbol());
        assertEquals(300, placed.getShares(), 0);
    }

    /** An order shared to the timeline is placed even when its stock's quote could not be had. */
    @Test
    public void sharedOrderWithoutQuoteIsPlaced() throws Exception {
        loadAccounts();
        // Only the quote route answers with an error; submit and status post answer with success
        // bodies, so the order and the timeline post can still go through.
        ProgramHost.server().setRoute("/stock/quote", "{\"error\":{\"code\":\"22101\",\"description\":\"busy\"},\"status\":500}");
        ProgramHost.server().setRoute("/simulate/trade_submit", "{\"body\":{\"tid\":1}}");
        ProgramHost.server().setRoute("/status/post", "{\"body\":{\"id\":1}}");
        try {
            Activity activity = ProgramHost.run(SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(),
                    null, "BUY", "SZ000001", 11), 1500);
            ((OrderInputLayout) activity.findViewById(R.id.order_buy_price)).getEditText().setText("11.45");
            ((OrderInputLayout) activity.findViewById(R.id.order_buy_amount)).getEditText().setText("100");
            ((CheckBox) activity.findViewById(R.id.share_checkbox)).setChecked(true);
            activity.findViewById(R.id.order_submit_text).performClick();
            ProgramHost.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && ProgramHost.settled());
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block restores each route's seeded answer even if the assertion fails,
            // so later tests get the normal server.
            ProgramHost.server().setRoute("/stock/quote", ProgramHost.seedRoute("/stock/quote"));
            ProgramHost.server().setRoute("/simulate/trade_submit", ProgramHost.seedRoute("/simulate/trade_submit"));
            ProgramHost.server().setRoute("/status/post", ProgramHost.seedRoute("/status/post"));
        }
    }

    /** A join picked from the join/split menu shows the holding's shares after it; sent, it joins the holding on the server. */
    @Test
    public void joinSplitShowsHeldSharesAfter() throws Exception {
        loadAccounts();
        Activity activity = ProgramHost.run(SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(),
                null, "BUY", "SH600000", 11), 1500);
        ProgramHost.clickText(activity, "拆合股");
        View selector = activity.findViewById(R.id.join_split_selector);
        selector.requestRectangleOnScreen(new Rect(0, 0, selector.getWidth(), selector.getHeight()), true);
        ProgramHost.tap(selector);
        // The join/split menu opens as a popup window, and its 合股 entry is tapped in the latest
        // popup's content.
        ProgramHost.tap(ProgramHost.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "合股"));
        ((OrderInputLayout) activity.findViewById(R.id.join_split_stock_count)).getEditText().setText("2");
        // Joining 2 shares into 1 on the seeded 20000 leaves 10000, shown after the label string.
        ProgramHost.waitFor(activity, activity.getString(R.string.trade_simulate_order_after_join_split) + "10000");
        List<String> texts = ProgramHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.trade_simulate_order_after_join_split) + "10000"));
        activity.findViewById(R.id.order_submit_text).performClick();
        ProgramHost.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        String api = System.getProperty("sollenex.api.base");
        // Reads the holding straight from the server; the \A delimiter makes next() return the
        // whole response body.
        String held = new Scanner(new URL(api + "/simulate/position.json?aid=3001&symbol=SH600000").openStream(), "UTF-8").useDelimiter("\\A").next();
        // split back, as the other tests read the seed's holding
        new URL(api + "/simulate/join_split_shares_submit.json?gid=3001&symbol=SH600000&type=8&unit_shares=2").openStream().close();
        assertTrue(held, held.contains("\"shares\":10000.0"));
    }

    /** A cash bonus of a held stock pays the dividend on its shares, less the tax (‰), into the account's cash. */
    @Test
    public void bonusPaysTheDividendIntoCash() throws Exception {
        loadAccounts();
        // The server's cash is read before the order, so the payout is the difference.
        double cash = cash();
        Activity activity = ProgramHost.run(SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(),
                null, "BUY", "SH600000", 11), 1500);
        ProgramHost.clickText(activity, "分红");
        ((OrderInputLayout) activity.findViewById(R.id.ten_stocks_bonus_dividend)).getEditText().setText("2");
        ((OrderInputLayout) activity.findViewById(R.id.bonus_tax)).getEditText().setText("200");
        activity.findViewById(R.id.order_submit_text).performClick();
        // The server's cash changing is the sign that the bonus has been applied.
        ProgramHost.waitUntil(() -> cash() != cash);
        // Worked: 2 per ten shares on 20000 shares is 4000, tax at 200‰ is 800, and 3200 is paid.
        double paid = cash() - cash;
        // paid back, as the other tests read the seed's holding
        new URL(System.getProperty("sollenex.api.base") + "/simulate/bonus_submit.json?gid=3001&symbol=SH600000&unit_dividend=-2&tax_rate=200").openStream().close();
        // 20000 shares at 0.2 each, less 200‰
        assertEquals(3200, paid, 0.001);
    }

    private static double cash() throws Exception {
        // Reads the whole accounts response and returns the cash field of the array's first
        // element.
        String accounts = new Scanner(new URL(System.getProperty("sollenex.api.base") + "/simulate/accounts.json").openStream(), "UTF-8").useDelimiter("\\A").next();
        return new com.google.gson.JsonParser().parse(accounts).getAsJsonArray().get(0).getAsJsonObject().get("cash").getAsDouble();
    }

    /** A cash transfer into a simulated account, off until an amount is typed, shows in its transfer records and adds to its cash. */
    @Test
    public void transferShowsInRecords() throws Exception {
        loadAccounts();
        Bundle args = new Bundle();
        // The first loaded simulated account is passed as the fragment's argument.
        args.putParcelable("arg_simulate_account", TradeAccountManager.getSimulateAccounts().get(0));
        Activity activity = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                SimulateBankTransferContainerFragment.class, args), 1500);
        // The first page is the transfer in.
        List<View> all = views(activity.getWindow().getDecorView());
        View amount = null;
        View action = null;
        for (View view : all) {
            // The null checks keep the first view with each id, so later views with the same ids
            // are ignored.
            if (view.getId() == R.id.amount && amount == null) {
                amount = view;
            } else if (view.getId() == R.id.transfer_action && action == null) {
                action = view;
            }
        }
        // with nothing typed a touch sends nothing: the action is off until an amount is typed
        ProgramHost.tap(action);
        // The tap on the empty form left the action disabled.
        assertFalse(action.isEnabled());
        ProgramHost.tap(amount);
        ((EditText) amount).setText("5000");
        assertTrue(action.isEnabled());
        ProgramHost.tap(action);
        ProgramHost.waitFor(activity, "+5000.00");
        SimulateTransferRecord record = null;
        for (View view : views(activity.getWindow().getDecorView())) {
            // The row at getHeaderViewsCount() is the first row after the headers; if several
            // lists qualify, the last one in tree order wins.
            if (view instanceof ListView && ((ListView) view).getAdapter().getCount() > ((ListView) view).getHeaderViewsCount()) {
                record = (SimulateTransferRecord) ((ListView) view).getAdapter().getItem(((ListView) view).getHeaderViewsCount());
            }
        }
        // The record is checked through its model fields, not only through its shown text.
        assertEquals(1, record.getTransferDirection());
        assertEquals(5000, record.getAmount(), 0);
        assertTrue(ProgramHost.visibleTexts(activity).toString(), ProgramHost.visibleTexts(activity).contains("+5000.00"));
    }

    /** Account choice: with one simulated account there is none to choose; with two, a new order offers them. */
    @Test
    public void accountChoice() throws Exception {
        loadAccounts();
        Intent order = SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(), null, "BUY", "SH600000", 11);
        // With the single loaded account, the broker name in the action bar is disabled, so no
        // account can be chosen.
        assertFalse(ProgramHost.run(order, 1000).findViewById(R.id.action_bar_broker_name).isEnabled());

        List<SimulateAccount> one = TradeAccountManager.getSimulateAccounts();
        List<SimulateAccount> two = new ArrayList<>(one);
        // The second account is added only to the local list; the server is not told about it.
        two.add(new Gson().fromJson("{\"aid\":\"3002\",\"name\":\"Second\"}", SimulateAccount.class));
        TradeAccountManager.setSimulateAccounts(two);
        // The same intent is run again so that the new page reads the two-account list.
        Activity activity = ProgramHost.run(order, 1000);
        TextView broker = (TextView) activity.findViewById(R.id.action_bar_broker_name);
        assertTrue(broker.isEnabled());
        assertEquals("Simulated account", broker.getText().toString());
        broker.performClick();
        // The choice dialog lists the accounts by name, and the wait ends once Second is shown.
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Second") != null);
        for (View view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (view instanceof RecyclerView) {
                ((RecyclerView) view).findViewHolderForAdapterPosition(1).itemView.performClick();
            }
        }
        assertEquals("Second", broker.getText().toString());
        // Puts back the loaded list for the tests that follow.
        TradeAccountManager.setSimulateAccounts(one);
    }

    /**
     * Order rules: a price keeps at most 6 integer and 4 decimal digits, an amount at most 8 integer digits;
     * the steppers move a price by 0.01 and an amount by 100, not below 0; 选择日期 opens the date picker.
     */
    @Test
    public void priceAndAmountLimits() throws Exception {
        loadAccounts();
        Activity activity = ProgramHost.run(SimulationOrderActivity.createIntent(RuntimeEnvironment.getApplication(),
                null, "BUY", "SH600000", 11), 1000);
        EditText price = ((OrderInputLayout) activity.findViewById(R.id.order_buy_price)).getEditText();
        EditText amount = ((OrderInputLayout) activity.findViewById(R.id.order_buy_amount)).getEditText();
        price.setText("10.1234");
        // Five decimal digits are refused, and the field keeps the previous 10.1234.
        price.setText("10.12345");
        assertEquals("10.1234", price.getText().toString());
        // Seven integer digits are refused as well, so the text stays 10.1234.
        price.setText("1234567");
        assertEquals("10.1234", price.getText().toString());
        amount.setText("12345678");
        // A ninth integer digit is refused, leaving the eight-digit amount.
        amount.setText("123456789");
        assertEquals("12345678", amount.getText().toString());

        price.setText("10.12");
        // Plus moves 10.12 up by 0.01 to 10.13.
        activity.findViewById(R.id.order_buy_price).findViewById(R.id.order_input_plus_layout).performClick();
        assertEquals("10.13", price.getText().toString());
        amount.setText("150");
        View minus = activity.findViewById(R.id.order_buy_amount).findViewById(R.id.order_input_minus_layout);
        // Minus moves 150 down by 100 to 50; the next press would reach -50, so it stops at 0.
        minus.performClick();
        assertEquals("50", amount.getText().toString());
        minus.performClick();
        assertEquals("0", amount.getText().toString());
        activity.findViewById(R.id.order_date_layout).performClick();
        // Lets the debounced click listener turn itself on again for the next test's taps.
        ProgramHost.waitUntil(() -> ReflectionHelpers.<Boolean>getStaticField(DebouncingOnClickListener.class, "enabled"));
        // The date row opens a DatePickerDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }
}
