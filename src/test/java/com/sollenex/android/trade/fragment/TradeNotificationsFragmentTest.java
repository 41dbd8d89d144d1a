/*
 * Opens the trade notifications list through ProgramHost after its server is started, reads the
 * first data row and the texts on screen, then taps the action bar's setting button and runs the
 * screen that this starts. On that screen the test checks the switch and waits for the push
 * preference to change. Checking the switch is expected to store false under the key, while an
 * absent key is read with true as its default.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TradeNotificationsFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class, before any screen is run.
        ProgramHost.startServer();
    }

    /** Trade notifications list the server's notices; their settings turn the pushes on. */
    @Test
    public void notificationsAndSetting() throws Exception {
        Activity list = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), TradeNotificationsFragment.class), 1000);
        ListView notices = ((PullToRefreshListView) list.findViewById(R.id.pull_list)).getRefreshableView();
        // Header views come first in the adapter's positions, so the header count is the position
        // of the first notice; a null convertView makes the adapter build a fresh row.
        View row = notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices);
        assertEquals("Order filled", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // the list shows them above the page's foot actions
        assertTrue(ProgramHost.visibleTexts(list).toString(), ProgramHost.visibleTexts(list).containsAll(java.util.List.of("Order filled", "体验交易")));

        // 设置, where the action bar draws it
        ProgramHost.tap(list.findViewById(R.id.action_bar).findViewById(R.id.action_setting));
        // The setting screen is the next activity the application was asked to start, taken from
        // the shadow and then run.
        Activity setting = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 500);
        CompoundButton open = (CompoundButton) setting.findViewById(R.id.notify_open);
        // A positive height shows the switch was laid out, not only present in the view tree.
        assertTrue(ProgramHost.visibleTexts(setting).toString(), ProgramHost.visibleTexts(setting).contains("交易通知") && open.getHeight() > 0);
        assertFalse(open.isChecked());
        open.setChecked(true);
        // The wait's result is not checked here; the next line asserts the same condition, so the
        // test fails if it never held.
        ProgramHost.waitUntil(() -> !PreferenceHelper.getBoolean(setting.getString(R.string.key_push_trade_message), true, setting));
        assertFalse(PreferenceHelper.getBoolean(setting.getString(R.string.key_push_trade_message), true, setting));
    }
}
