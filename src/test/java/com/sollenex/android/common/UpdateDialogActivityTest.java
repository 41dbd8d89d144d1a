/*
 * Replaces the /dialog/resources route with an offer whose update_times is 1, then runs the launch
 * flow through SplashActivity. The first start must open UpdateDialogActivity. That dialog shows
 * the offer's title and content, and its button enqueues one DownloadManager request. A second
 * start must open no prompt. startAndFindPrompt drains every started activity and judges that a
 * start without a prompt has finished from the open_app_count preference and ProgramHost.settled.
 * finally puts back the seed's route.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void theStartShowsTheUpdatePromptUpToItsTimesAndItsButtonDownloads() throws Exception {
        // Starts from no user, so the launch runs the guest login that precedes the prompt fetch.
        UserSession.getInstance().logout();
        // The download address points at the test server's own port, and its file name app.apk
        // reappears in the download toast.
        String url = "http://127.0.0.1:" + ProgramHost.server().port() + "/download/app.apk";
        ProgramHost.server().setRoute("/dialog/resources", "{\"body\":{\"data\":{\"update_dialog_resource\":{\"update_type\":1,"
                + "\"timestamp\":1,\"content\":{\"update_image_url\":\"\",\"update_title\":\"发现新版本\",\"update_content\":\"修复若干问题\","
                + "\"update_button\":\"立即更新\",\"update_download_url\":\"" + url + "\",\"update_download_version\":\"9.9\","
                + "\"update_interval\":1,\"update_times\":1,\"show_update_holder\":1,\"update_tips\":\"有新版本\"}}}}}");
        try {
            Intent prompt = startAndFindPrompt();
            assertNotNull(prompt);

            // The dialog is built from the captured intent, so it shows exactly what the start
            // handed it.
            Activity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, prompt).setup().get();
            assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
            assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
            // The button both finishes the dialog and queues the download; the shadow
            // DownloadManager counts one request.
            dialog.findViewById(R.id.tv_update).performClick();
            assertTrue(dialog.isFinishing());
            assertEquals("正在下载 app.apk", ShadowToast.getTextOfLatestToast());
            DownloadManager downloads = (DownloadManager) dialog.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(downloads).getRequestCount());

            // Once the offer has been shown its single time, a further start must not open the
            // prompt.
            assertNull(startAndFindPrompt());
        } finally {
            ProgramHost.server().setRoute("/dialog/resources", ProgramHost.seedRoute("/dialog/resources"));
        }
    }

    /**
     * Starts the launcher screen and answers the prompt that the start opened, if any: waits (within BOUND) until it
     * opens or the start's fetch of the prompt (the fetch counts the app's opens) has been answered.
     */
    private static Intent startAndFindPrompt() throws Exception {
        // The count before the start lets the wait tell when this start's fetch, which raises the
        // count, has been answered.
        int opens = PreferenceHelper.getInt("open_app_count", 0, RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashActivity.class, ProgramHost.launcherIntent()).setup();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = {null};
        // the start's config sync fetches the prompt once the guest login has stored the user
        ProgramHost.waitUntil(() -> {
            Intent next;
            // Drains all started intents so none carries over to the next call; the last
            // UpdateDialogActivity intent is kept.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component are skipped, which avoids a null dereference.
                if (next.getComponent() != null && UpdateDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            // Stops once a prompt is found, or once the open count has risen and ProgramHost
            // reports nothing pending, which means no prompt is coming.
            return found[0] != null
                    || (PreferenceHelper.getInt("open_app_count", 0, RuntimeEnvironment.getApplication()) > opens && ProgramHost.settled());
        });
        return found[0];
    }
}
