package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderLiteFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The stand-in broker's account 8801, bound for each test. */
    private TradeAccount bound;

    @Before
    public void bindAccount() {
        bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
    }

    @After
    public void unbindAccount() {
        TradeAccountManager.removeAccount(bound);
    }

    /** Opens the stock's page, an A share. */
    private static Activity stockPage(String name, String symbol) throws Exception {
        Stock stock = new Stock(name, symbol);
        stock.setType(11);
        return ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
    }

    /** Lets answers arrive until none is under way, within the host's bound. */
    private static void idle() throws Exception {
        ProgramHost.waitUntil(ProgramHost::settled);
    }

    /** Signs in to the broker 8801 when it asks. */
    private static void signInWhenAsked() throws Exception {
        Dialog signIn = ShadowDialog.getLatestDialog();
        if (signIn != null && signIn.isShowing() && signIn.findViewById(R.id.password) != null) {
            ((EditText) signIn.findViewById(R.id.password)).setText("135790");
            ((CommonDialog) signIn).getRightButton().performClick();
            idle();
        }
    }

    /** Touches the page's 交易, signs in when asked, and touches the option. */
    private static void trade(Activity page, int option) throws Exception {
        ProgramHost.tap(ProgramHost.waitFor(page, page.getString(R.string.stock_detail_menu_trade)));
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        signInWhenAsked();
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(option) != null);
        ProgramHost.tap(ShadowDialog.getLatestDialog().findViewById(option));
    }

    /**
     * A finger on the panel's price field brings up its keys, which clear it and type the price, go 下一项 to the
     * amount, clear and type it, and hide; a finger's drag brings the form's top, with its submit, back in view.
     */
    private static void type(Activity page, String price, String amount) throws Exception {
        EditText priceField = page.findViewById(R.id.order_price_input_container).findViewById(R.id.order_input_editText);
        EditText amountField = page.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText);
        ProgramHost.tap(priceField);
        press(page, "删除".repeat(priceField.length()) + price + "下一项" + "删除".repeat(amountField.length()) + amount + "隐藏");
        ProgramHost.drag(page.findViewById(R.id.order_core), 100);
    }

    /** Touches the panel's order button and confirms the order. */
    private static void send(Activity page) throws Exception {
        ProgramHost.tap(page.findViewById(R.id.order_submit));
        ProgramHost.tap(((CommonDialog) ShadowDialog.getLatestDialog()).getRightButton());
        signInWhenAsked();
    }

    /** Touches the page's own keys (the last view of its content) one label after another. */
    private static void press(Activity page, String labels) throws Exception {
        ViewGroup content = page.findViewById(android.R.id.content);
        KeyboardView keys = (KeyboardView) content.getChildAt(content.getChildCount() - 1);
        int[] at = new int[2];
        for (String label : labels.split("(?<=[0-9.]|删除|下一项)(?!/)")) {
            keys.getLocationInWindow(at);
            for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(key.label))) {
                    long now = SystemClock.uptimeMillis();
                    float x = at[0] + key.x + key.width / 2f;
                    float y = at[1] + key.y + key.height / 2f;
                    keys.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    keys.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    ProgramHost.idle(50);
                    break;
                }
            }
        }
    }

    /** Whether the view is shown with a size, inside the window. */
    private static boolean inWindow(Activity page, int id) {
        View view = page.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= page.getWindow().getDecorView().getHeight();
    }

    /**
     * The stock page's order panel shows each result over its form, with the next step in the window: a
     * refused buy's 重新下单 brings the form back; a placed one's 分享 and 查看委托 can be tapped.
     */
    @Test
    public void resultsNextStepCanBeTapped() throws Exception {
        Activity page = stockPage("招商银行", "SH600036");
        trade(page, R.id.buy_in);

        type(page, "35.2", "2000");
        send(page);
        assertNotNull(ProgramHost.waitFor(page, "可用资金不足"));
        assertTrue(inWindow(page, R.id.result_next_step));
        ProgramHost.clickText(page, page.getString(R.string.trade_lite_order_replace));
        assertTrue(inWindow(page, R.id.order_submit));

        type(page, "2.5", "100");
        send(page);
        assertNotNull(ProgramHost.waitFor(page, page.getString(R.string.trade_order_has_been_submitted)));
        assertTrue(inWindow(page, R.id.share) && inWindow(page, R.id.result_next_step));
        ProgramHost.clickText(page, page.getString(R.string.trade_lite_order_check_orders));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** On the buy panel a finger on the amount field, then on its key 1/4, sets a quarter of 可买 in whole lots. */
    @Test
    public void quarterKeySetsAQuarterOfWhatCanBeBought() throws Exception {
        Activity page = stockPage("招商银行", "SH600036");
        trade(page, R.id.buy_in);
        type(page, "10", "");
        EditText amount = page.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText);
        ProgramHost.waitUntil(() -> String.valueOf(amount.getHint()).matches("可买[1-9][0-9]*"));
        idle();
        int canBuy = Integer.parseInt(String.valueOf(amount.getHint()).substring(2));
        ProgramHost.tap(amount);
        press(page, "1/4");
        String quarter = String.valueOf(canBuy / 4 / 100 * 100);
        ProgramHost.waitUntil(() -> quarter.contentEquals(amount.getText()));
        assertEquals(quarter, amount.getText().toString());
    }

    /**
     * A buy and a sell typed on the panel's keys are placed and listed in 撤单's 委托 tab, whose first column reads
     * each name and its title on one line; on the sell's panel a touch on 1/2 sets half of the 500 held that can be sold.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedOrdersAreListedWithNamesWhole() throws Exception {
        Activity page = stockPage("浦发银行", "SH600000");
        trade(page, R.id.buy_in);
        type(page, "10.05", "100");
        send(page);
        assertNotNull(ProgramHost.waitFor(page, page.getString(R.string.trade_order_has_been_submitted)));
        ProgramHost.tap(page.findViewById(R.id.close_button));
        trade(page, R.id.sell_out);
        type(page, "10.15", "");
        ProgramHost.tap(ProgramHost.waitFor(page, "1/2"));
        TextView amount = page.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText);
        ProgramHost.waitUntil(() -> "200".contentEquals(amount.getText()));
        assertEquals("200", amount.getText().toString());
        send(page);
        assertNotNull(ProgramHost.waitFor(page, page.getString(R.string.trade_order_has_been_submitted)));
        ProgramHost.tap(page.findViewById(R.id.close_button));
        trade(page, R.id.repeal);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ProgramHost.waitUntil(() -> panel.findViewById(R.id.stock_name) != null && panel.findViewById(R.id.stock_name).isShown());
        for (View cell : new View[]{ProgramHost.withText(panel, "名称/代码"), panel.findViewById(R.id.stock_name)}) {
            assertEquals(((TextView) cell).getText().toString(), 1, ((TextView) cell).getLineCount());
        }
        View list = panel.findViewById(R.id.stock_name);
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        for (String price : new String[]{"10.05", "10.15"}) {
            for (int i = 0; i < 5 && ProgramHost.withText(panel, price) == null; i++) {
                ProgramHost.drag(list, -60);
            }
            assertNotNull(price, ProgramHost.withText(panel, price));
        }
    }
}
