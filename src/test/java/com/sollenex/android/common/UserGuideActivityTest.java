/*
 * Walks UserGuideActivity against the local server. After a short idle the suggested users appear,
 * value_reader among them, without the network-error view or stand_in_user. Completing the guide
 * moves to the closing page. The server's following list of user 1001 must then hold the
 * suggestions, with value_reader exactly once. following reads that list straight over HTTP from
 * the base address in the sollenex.api.base system property.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void theGuideShowsSuggestedFollowsThenItsClosingHint() throws Exception {
        Activity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // Runs main-thread work posted up to 300 ms ahead before polling for the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(guide).contains("value_reader"));
        assertTrue(ProgramHost.visibleTexts(guide).toString(), ProgramHost.visibleTexts(guide).contains("value_reader"));
        assertFalse(guide.findViewById(R.id.ll_network_error).isShown());
        // A name that must not be among the suggestions.
        assertFalse(ProgramHost.visibleTexts(guide).contains("stand_in_user"));

        guide.findViewById(R.id.tv_complete).performClick();
        // tv_start exists only on the closing page, so its presence marks the switch.
        ProgramHost.waitUntil(() -> guide.findViewById(R.id.tv_start) != null);
        assertFalse(ProgramHost.visibleTexts(guide).contains("value_reader"));
        // the suggested users are followed; value_reader, followed already, once
        ProgramHost.waitUntil(() -> following().contains("chart_watcher"));
        // The number of occurrences is the number of split pieces minus one, for example "a X b"
        // split on X gives 2 pieces and so 1 occurrence. The message is the whole response body.
        assertEquals(following(), 1, following().split("\"screen_name\":\"value_reader\"").length - 1);
        guide.findViewById(R.id.tv_start).performClick();
        assertTrue(guide.isFinishing());
    }

    private static String following() {
        // A Scanner delimited by \A returns the whole stream as one token.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(System.getProperty("sollenex.api.base")
                + "/user/following_users.json?user_id=1001").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that the method can be called inside waitUntil lambdas.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
