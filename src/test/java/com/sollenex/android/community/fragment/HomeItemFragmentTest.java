package com.sollenex.android.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.TopicDetailActivity;
import com.sollenex.android.community.model.Status;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeItemFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The tab's list, once the screen's deferred refresh has asked for it and its answer has come. */
    private static HomeItemFragment listed(Activity shown, int tab) {
        java.util.List<?> tabs = ((FragmentActivity) shown).getSupportFragmentManager().getFragments();
        HomeItemFragment fragment = tabs.size() > tab ? (HomeItemFragment) tabs.get(tab) : null;
        return fragment != null && fragment.getStatusAdapter() != null && fragment.getStatusAdapter().getCount() > 0
                && ProgramHost.settled() ? fragment : null;
    }

    @Test
    public void homeTimelineShowsStatusesFromServer() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class), 500);
        // the list, newest first, runs past the screen: its statuses are read from it
        ProgramHost.waitUntil(() -> listed(shown, 0) != null);
        StringBuilder listedTexts = new StringBuilder();
        for (Status status : listed(shown, 0).getStatusAdapter().getItems()) {
            listedTexts.append(status.getUser().getScreenName()).append(": ").append(status.getText()).append('\n');
        }
        String texts = listedTexts.toString();
        assertTrue(texts, texts.contains("value_reader") && texts.contains("keeps its dividend"));
        // the statuses of the users that the user follows (and the user's own), no others
        assertFalse(texts, texts.contains("quiet_trader"));

        // the 讨论 tab asks for its own list once it is selected
        ((ViewPager) shown.findViewById(R.id.pager)).setCurrentItem(1);
        ProgramHost.waitUntil(() -> listed(shown, 1) != null);
        HomeItemFragment discuss = (HomeItemFragment) ((FragmentActivity) shown).getSupportFragmentManager().getFragments().get(1);
        assertEquals(2, discuss.getUserGroup().getGroupId());
        assertTrue(discuss.getStatusAdapter() != null && discuss.getStatusAdapter().getCount() > 0);
        // it lists the discussions: not the news status that 全部 shows
        for (Status status : discuss.getStatusAdapter().getItems()) {
            assertNotEquals(5001, status.getStatusId());
        }
    }
}
