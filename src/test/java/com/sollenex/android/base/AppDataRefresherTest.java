/*
 * Checks that the promotion and the notice fetched at start-up each reach the main screen once.
 * The launcher run lets the start's sync waves finish, and the poll on AppDataRefresher's "index"
 * notice holds off building any MainActivity until the notice is kept. The first MainActivity
 * shows the promotion's hot word in tv_search and starts GeneralNoticeActivity with notice id
 * 9401. A second MainActivity built afterwards starts nothing and falls back to the search hint,
 * so both items are spent once shown.
 */
package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.GeneralNoticeActivity;
import com.sollenex.android.common.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataRefresherTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void theKeptPromotionAndNoticeShowOnTheTimelineOnceFetched() throws Exception {
        // The start's sync waves fetch the search hot word, the promotion (5 s) and the notice (10 s).
        ProgramHost.run(ProgramHost.launcherIntent(), 10000);
        // The 10000 passed to run matches the 10 s notice wave noted above; the poll covers a
        // notice that is kept later than that.
        ProgramHost.waitUntil(() -> AppDataRefresher.getInstance().hasNotice("index"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hot word lands in tv_search after setup, so it is polled for before the assertion
        // reads it.
        ProgramHost.waitUntil(() -> "Bank dividend season".equals(((TextView) main.findViewById(R.id.tv_search)).getText().toString()));
        assertEquals("Bank dividend season", ((TextView) main.findViewById(R.id.tv_search)).getText().toString());
        // getNextStartedActivity takes the earliest intent this screen started, so the notice
        // screen must be the first thing it launched.
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneralNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(9401L, notice.getLongExtra("extra_notice_id", 0));

        // The notice and the promotion show once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Letting the second screen's pending work finish means a null intent below shows that no
        // notice was started, not that none had started yet.
        ProgramHost.waitUntil(ProgramHost::settled);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(again.getString(R.string.search_input_hint), ((TextView) again.findViewById(R.id.tv_search)).getText().toString());
    }
}
