package com.sollenex.android.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeItemFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Lets answers arrive and runs what the screen posted for later (its deferred first refresh). */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void homeTimelineShowsStatusesFromServer() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class), 500);
        settle();
        String texts = ProgramHost.visibleTexts(shown).toString();
        assertTrue(texts, texts.contains("value_reader") && texts.contains("keeps its dividend"));
        // the statuses of the users that the user follows (and the user's own), no others
        assertFalse(texts, texts.contains("quiet_trader"));

        // the 讨论 tab asks for its own list once it is selected
        ((ViewPager) shown.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        HomeItemFragment discuss = (HomeItemFragment) ((FragmentActivity) shown).getSupportFragmentManager().getFragments().get(1);
        assertEquals(2, discuss.getUserGroup().getGroupId());
        assertTrue(discuss.getStatusAdapter() != null && discuss.getStatusAdapter().getCount() > 0);
        // it lists the discussions: not the news status that 全部 shows
        for (Status status : discuss.getStatusAdapter().getItems()) {
            assertNotEquals(5001, status.getStatusId());
        }
    }
}
