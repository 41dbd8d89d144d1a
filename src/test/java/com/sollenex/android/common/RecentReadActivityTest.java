/*
 * Checks that RecentReadActivity lists the server's read history and shows an empty-history
 * message when the /read/history route returns an empty list. The route change is undone in
 * finally.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentReadActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void readPostsAreListedAndAnEmptyHistorySaysSo() throws Exception {
        Activity recent = Robolectric.buildActivity(RecentReadActivity.class).setup().get();
        // The history loads asynchronously, so the test polls for the seed user's name before
        // asserting with the visible texts as the message.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(recent).contains("value_reader"));
        assertTrue(ProgramHost.visibleTexts(recent).toString(), ProgramHost.visibleTexts(recent).contains("value_reader"));

        // The replacement body is a literal response with an empty list, whereas the body put back
        // below is a mapping of list and wrap keys.
        ProgramHost.server().setRoute("/read/history", "{\"body\":{\"list\":[],\"next_id\":-1,\"next_max_id\":-1}}");
        try {
            // A new activity is built so that the replaced route is fetched afresh.
            Activity empty = Robolectric.buildActivity(RecentReadActivity.class).setup().get();
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(empty).contains("暂无浏览记录"));
            assertTrue(ProgramHost.visibleTexts(empty).toString(), ProgramHost.visibleTexts(empty).contains("暂无浏览记录"));
        } finally {
            // Runs even when an assertion fails, so the empty history does not outlive this test.
            ProgramHost.server().setRoute("/read/history", "{\"list\":\"statuses\",\"wrap\":{\"list\":\"$\",\"next_id\":-1,\"next_max_id\":-1}}");
        }
    }
}
