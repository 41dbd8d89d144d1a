package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.tactic.fragment.TacticPushFragment;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderFullActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * A real buy order of a signed-out broker, confirmed, runs the broker's sign-in first: a wrong
     * trade password is refused, the account's own one places the order, which the open orders list shows
     * with the stock's name and code and the typed price.
     */
    @Test
    public void orderSignsInToTheBroker() throws Exception {
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8802\",\"tid\":\"GLZQ\",\"tradeBroker\":{\"traderName\":\"Second Stand-in Securities\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        TradeAccountManager.saveDefaultAccount(bound);
        UserSession.getInstance().clearTradeToken("GLZQ");
        try {
            Activity order = submittedOrder("35.20");
            signIn("123456");
            ProgramHost.waitUntil(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(ProgramHost.visibleTexts(orderPage()).contains("撤单"));

            order.findViewById(R.id.order_submit).performClick();
            idle();
            signIn("246800");
            Activity page = orderPage();
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(page).containsAll(List.of("撤单", "招商银行", "600036", "35.2")));
            List<String> texts = ProgramHost.visibleTexts(page);
            assertTrue(texts.toString(), texts.contains("撤单") && texts.containsAll(List.of("招商银行", "600036", "35.2")));
        } finally {
            TradeAccountManager.saveDefaultAccount(null);
            TradeAccountManager.removeAccount(bound);
        }
    }

    /** The help icon beside the available funds explains how they are counted. */
    @Test
    public void faqExplainsAvailableFunds() throws Exception {
        orderPage().findViewById(R.id.order_faq).performClick();
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "可用资金计算") != null);
        assertNotNull(ProgramHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "可用资金计算"));
    }

    /** Confirms the order and types the password into the broker's sign-in. */
    private static void signIn(String password) throws Exception {
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CommonDialog) confirm).getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertNotSame(confirm, signIn);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        ((CommonDialog) signIn).getRightButton().performClick();
        idle();
    }

    /** Lets answers arrive until none is under way, within the host's bound. */
    private static void idle() throws Exception {
        ProgramHost.waitUntil(ProgramHost::settled);
    }

    /** A strategy push's order button opens the order page with the default account; a buy of 100 at the price is sent. */
    private static Activity submittedOrder(String price) throws Exception {
        return submitted(orderPage(), price, "100");
    }

    /** Sends a buy of the amount at the price from the order page. */
    private static Activity submitted(Activity order, String price, String amount) throws Exception {
        ((EditText) order.findViewById(R.id.order_price_input_container).findViewById(R.id.order_input_editText)).setText(price);
        ((EditText) order.findViewById(R.id.order_amount_input_container).findViewById(R.id.order_input_editText)).setText(amount);
        order.findViewById(R.id.order_submit).performClick();
        idle();
        return order;
    }

    /** Confirms the order, signing in to the broker 8801 when it asks. */
    private static void confirm() throws Exception {
        ((CommonDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        idle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        if (signIn.isShowing() && signIn.findViewById(R.id.password) != null) {
            ((EditText) signIn.findViewById(R.id.password)).setText("135790");
            ((CommonDialog) signIn).getRightButton().performClick();
            idle();
        }
    }

    /** Whether a list on the page, scrolled to its end, shows the text. */
    private static boolean listedAtEnd(View view, String text) {
        if (view instanceof ListView && view.isShown()) {
            ((ListView) view).setSelection(((ListView) view).getCount() - 1);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (listedAtEnd(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText());
    }

    private static TradeAccount mainAccount() {
        return TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\"}}").getAsJsonObject());
    }

    /**
     * Each order's result shows on the page, which keeps its own title: a buy beyond the available funds
     * is refused with the broker's message; one within them is placed, and the open orders below list it.
     */
    @Test
    public void orderResultShowsOnThePage() throws Exception {
        TradeAccount bound = mainAccount();
        TradeAccountManager.addAccount(bound);
        try {
            Activity order = submitted(orderPage(), "35.2", "2000");
            confirm();
            assertNotNull(ProgramHost.waitFor(order, "可用资金不足"));
            submitted(order, "2.5", "100");
            confirm();
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(order).contains("委托已提交") && listedAtEnd(order.getWindow().getDecorView(), "2.5"));
            List<String> texts = ProgramHost.visibleTexts(order);
            assertTrue(texts.toString(), texts.containsAll(List.of("委托已提交", "2.5", order.getString(R.string.trade_order_title))));
            assertFalse(texts.contains(order.getString(R.string.trade_history)));
        } finally {
            TradeAccountManager.removeAccount(bound);
        }
    }

    private static Activity orderPage() throws Exception {
        Bundle args = new Bundle();
        args.putLong("extra_push_id", 9201);
        Activity push = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                TacticPushFragment.class, args), 1000);
        push.findViewById(R.id.push_stock_order).performClick();
        ProgramHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
    }

    /** The first text view whose text holds the given text. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The review of a real order shows what is sent, and its cancel sends nothing (no broker sign-in);
     * an open order listed under the form is cancelled on the server and leaves the list; the holdings
     * tab lists what the account holds.
     */
    @Test
    public void reviewCancelAndOpenOrderCancel() throws Exception {
        TradeAccount bound = TradeAccountManager.parseAccount(new JsonParser()
                .parse("{\"aid\":\"8801\",\"tid\":\"PAMID\",\"tradeBroker\":{\"traderName\":\"Stand-in Securities\"}}").getAsJsonObject());
        TradeAccountManager.addAccount(bound);
        try {
            Activity order = submittedOrder("35.2");
            Dialog review = ShadowDialog.getLatestDialog();
            assertTrue(withText(review.getWindow().getDecorView(), "价格：35.2 \n数量：100") != null);
            // 3520 at the broker's 0.025% is under its minimum commission of 5
            assertTrue(withText(review.getWindow().getDecorView(), "：5.0（参考）") != null);
            withText(review.getWindow().getDecorView(), order.getString(R.string.cancel)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(review.isShowing());
            assertSame(review, ShadowDialog.getLatestDialog());

            order.findViewById(R.id.order_cancel).performClick();
            CommonDialog cancel = (CommonDialog) ShadowDialog.getLatestDialog();
            assertTrue(withText(cancel.getWindow().getDecorView(), "股票：平安银行 000001\n价格：11.40\n数量：300") != null);
            cancel.getRightButton().performClick();
            ProgramHost.waitUntil(() -> ProgramHost.settled() && !ProgramHost.visibleTexts(order).contains("平安银行"));
            assertFalse(ProgramHost.visibleTexts(order).contains("平安银行"));

            ProgramHost.clickText(order, order.getString(R.string.trade_position));
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(order).contains("浦发银行"));
            assertTrue(ProgramHost.visibleTexts(order).toString(), ProgramHost.visibleTexts(order).contains("浦发银行"));
        } finally {
            TradeAccountManager.removeAccount(bound);
        }
    }
}
