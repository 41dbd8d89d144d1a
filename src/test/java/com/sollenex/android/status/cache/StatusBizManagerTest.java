package com.sollenex.android.status.cache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.TopicDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusBizManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
        ProgramHost.server().setRoute("/test/likes", "{\"list\":\"likes\"}");
    }

    private static String read(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets answers arrive and runs what the screen posted for later (its deferred first refresh). */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void likeAndFavouriteOnACardReachTheServer() throws Exception {
        UserInfoPreferences.setUserId(1001);
        UserInfoPreferences.setUserTypeAnonymous(false);
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class), 500);
        settle();

        shown.findViewById(R.id.reward_count_view).performClick();
        settle();
        assertTrue(read("/test/likes"), read("/test/likes").contains("5001"));

        shown.findViewById(R.id.more_action_button).performClick();
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.favorite).performClick();
        settle();
        assertTrue(read("/favorite/statuses"), read("/favorite/statuses").contains("keeps its dividend"));
    }
}
