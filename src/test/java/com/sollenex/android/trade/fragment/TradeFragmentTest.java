/*
 * Robolectric tests that open TradeFragment in SingleFragmentActivity against a server started
 * once for the class, with a broker account registered first. One test taps the unlock control,
 * types a password into the sign-in dialog, and checks that the refusal toast appears while the
 * lock stays shown. The other stores a pattern, then sends offline and online local broadcasts
 * around advances of Robolectric's clock. After each absence it checks the pattern lock state and
 * whether the confirm view is present.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.patternlock.PatternHelper;
import com.sollenex.android.trade.patternlock.PatternView;

import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** TradeFragment reads the time through System.currentTimeMillis: instrumenting it hands it Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sollenex.android.trade.fragment")
public class TradeFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Broadcasts a bare action locally, then idles the main looper. LocalBroadcastManager delivers
     * through a main-thread handler, so without the idle the receivers would not yet have run when
     * the caller asserts.
     */
    private static void send(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A bound broker account, as the broker list gives it (with none the trading home drops the pattern). */
    private static void bindBroker() {
        // The lookup keeps a second call in the same run from adding account 9001 again.
        if (TradeAccountManager.findAccount("9001") == null) {
            TradeAccountManager.addAccount(TradeAccountManager.parseAccount(new JsonParser()
                    .parse("{\"aid\":\"9001\",\"tid\":\"broker1\"}").getAsJsonObject()));
        }
    }

    /** The trading home shows the bound broker signed out, and its own sign-in refuses the password. */
    @Test
    public void brokerSignedOutAndSignInRefuses() throws Exception {
        bindBroker();
        Activity activity = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                TradeFragment.class, new Bundle()), 1000);
        // Passing the visible texts as the message shows what the screen held if the lock view is
        // not shown.
        assertTrue(ProgramHost.visibleTexts(activity).toString(), activity.findViewById(R.id.trade_account_lock).isShown());

        activity.findViewById(R.id.trade_account_unlock).performClick();
        // Idling lets the dialog opened by the click be shown before it is fetched as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("123456");
        ((CommonDialog) dialog).getRightButton().performClick();
        // The sign-in answer arrives asynchronously, so the test polls until some toast exists
        // before reading its text.
        ProgramHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.trade_broker_auth_unavailable), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the account lock in place.
        assertTrue(activity.findViewById(R.id.trade_account_lock).isShown());
    }

    /** The pattern lock: away under two minutes stays unlocked, two minutes or more relocks. */
    @Test
    public void patternRelocksAfterTwoMinutes() throws Exception {
        // A three-cell diagonal pattern is saved so the trading home has a pattern to relock with.
        PatternHelper.setPattern(RuntimeEnvironment.getApplication(),
                Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2)));
        bindBroker();
        // The session starts unlocked, so any lock seen later comes from the time spent offline.
        UserSession.getInstance().unlockPattern();
        Activity activity = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                TradeFragment.class, new Bundle()), 1000);

        send("com.sollenex.android.intent.action.USER_OFFLINE");
        // 119 seconds away, one short of two minutes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(119));
        send("com.sollenex.android.intent.action.USER_ONLINE");
        assertFalse(UserSession.getInstance().isPatternLocked());
        // findViewById returning null shows that no pattern confirmation view was added.
        assertNull(activity.findViewById(R.id.confirm_pattern_view));

        send("com.sollenex.android.intent.action.USER_OFFLINE");
        // Exactly 120 seconds away, the boundary case that must relock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
        send("com.sollenex.android.intent.action.USER_ONLINE");
        assertTrue(UserSession.getInstance().isPatternLocked());
        // The relock also adds the confirmation view to the activity.
        assertNotNull(activity.findViewById(R.id.confirm_pattern_view));
    }
}
