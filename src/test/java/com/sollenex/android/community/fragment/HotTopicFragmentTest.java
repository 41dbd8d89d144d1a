/*
 * Opens HotTopicFragment inside SingleFragmentActivity with its VIEW_WHICH argument set to one tab
 * and checks what that tab shows once the local server has answered. Each test builds the argument
 * bundle, starts the host through createIntent and reads header_status_title for the heading
 * topic. The TOPIC_ALL tab must list chart_watcher but not value_reader, and the
 * TOPIC_FINANCICAL_MANAGEMENT tab must leave chart_watcher out. The TOPIC_HK tab, opened first,
 * must load its own page inside the fragment's pager.
 */
package com.sollenex.android.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.BaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotTopicFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void firstHotTopicHeadsTheListAndTheRestAreRows() throws Exception {
        Bundle args = new Bundle();
        args.putInt(HotTopicFragment.VIEW_WHICH, HotTopicFragment.TOPIC_ALL);
        Activity host = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                HotTopicFragment.class, args), 1500);

        // findViewById on the activity returns the first view with that id in its view tree.
        assertEquals("Bank dividends", ((TextView) host.findViewById(R.id.header_status_title)).getText().toString());
        List<String> texts = ProgramHost.visibleTexts(host);
        assertTrue(texts.toString(), texts.contains("chart_watcher"));
        // Each assertion carries the visible texts as its message, so a failure prints what the
        // screen held.
        assertFalse(texts.toString(), texts.contains("value_reader"));
    }

    @Test
    public void wealthTabHoldsOnlyItsTopics() throws Exception {
        Bundle args = new Bundle();
        args.putInt(HotTopicFragment.VIEW_WHICH, HotTopicFragment.TOPIC_FINANCICAL_MANAGEMENT);
        Activity host = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                HotTopicFragment.class, args), 1500);

        assertEquals("Bank dividends", ((TextView) host.findViewById(R.id.header_status_title)).getText().toString());
        assertFalse(ProgramHost.visibleTexts(host).toString(), ProgramHost.visibleTexts(host).contains("chart_watcher"));
    }

    @Test
    public void hongKongTabOpenedFirstLoadsItsTopics() throws Exception {
        Bundle args = new Bundle();
        args.putInt(HotTopicFragment.VIEW_WHICH, HotTopicFragment.TOPIC_HK);
        Activity host = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                HotTopicFragment.class, args), 1500);

        // The fragment is found in single_fragment_container to reach its child fragment manager,
        // which holds the pager's pages.
        HotTopicFragment hot = (HotTopicFragment) ((BaseActivity) host).getSupportFragmentManager()
                .findFragmentById(R.id.single_fragment_container);
        // The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<item id> naming, so
        // TOPIC_HK stands here for the page's item id.
        View page = hot.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + HotTopicFragment.TOPIC_HK).getView();
        // Reading the header from this page rather than from the activity avoids picking up
        // another page's header_status_title.
        assertEquals("Hong Kong tech", ((TextView) page.findViewById(R.id.header_status_title)).getText().toString());
    }
}
