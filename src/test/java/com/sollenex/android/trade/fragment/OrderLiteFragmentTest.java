package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

    /** Sends a buy of the amount at the price from the panel and confirms it. */
    private static void order(Activity page, String price, String amount) throws Exception {
        ((EditText) page.findViewById(R.id.order_price_input_container).findViewById(R.id.order_input_editText)).setText(price);
        ((EditText) page.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText)).setText(amount);
        page.findViewById(R.id.order_submit).performClick();
        idle();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        idle();
        signInWhenAsked();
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
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        try {
            Stock stock = new Stock("招商银行", "SH600036");
            stock.setType(11);
            Activity page = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                    .putExtra("extra_stock", stock), 2000);
            ProgramHost.clickText(page, page.getString(R.string.stock_detail_menu_trade));
            ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            signInWhenAsked();
            ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buy_in) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.buy_in).performClick();
            idle();

            order(page, "35.2", "2000");
            assertNotNull(ProgramHost.waitFor(page, "可用资金不足"));
            assertTrue(inWindow(page, R.id.result_next_step));
            ProgramHost.clickText(page, page.getString(R.string.trade_lite_order_replace));
            assertTrue(inWindow(page, R.id.order_submit));

            order(page, "2.5", "100");
            assertNotNull(ProgramHost.waitFor(page, page.getString(R.string.trade_order_has_been_submitted)));
            assertTrue(inWindow(page, R.id.share) && inWindow(page, R.id.result_next_step));
            ProgramHost.clickText(page, page.getString(R.string.trade_lite_order_check_orders));
            assertEquals(WebViewActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            TradeAccountManager.removeAccount(bound);
        }
    }

    /** The panel's 撤单 opens its 委托 tab, whose first column reads each name and its title on one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ordersTabReadsNamesWhole() throws Exception {
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        try {
            Stock stock = new Stock("浦发银行", "SH600000");
            stock.setType(11);
            Activity page = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                    .putExtra("extra_stock", stock), 2000);
            ProgramHost.tap(ProgramHost.waitFor(page, page.getString(R.string.stock_detail_menu_trade)));
            ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            signInWhenAsked();
            ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.repeal) != null);
            ProgramHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.repeal));
            View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ProgramHost.waitUntil(() -> panel.findViewById(R.id.stock_name) != null && panel.findViewById(R.id.stock_name).isShown());
            for (View cell : new View[]{ProgramHost.withText(panel, "名称/代码"), panel.findViewById(R.id.stock_name)}) {
                assertEquals(((TextView) cell).getText().toString(), 1, ((TextView) cell).getLineCount());
            }
        } finally {
            TradeAccountManager.removeAccount(bound);
        }
    }
}
