/*
 * Checks the two about screens against the local server that ProgramHost starts once for the
 * class. Both screens must show the version 11.5.0. The check-update button must either toast that
 * the app is current or open UpdateDialogActivity with the offered title and download URL. Tests
 * that replace the /dialog/resources route put back an offer with an empty title and URL in
 * finally, so the change does not reach the next test. updateRule builds that route's JSON with
 * update_interval 7 and update_times 0.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewAboutActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void bothAboutScreensShowTheManifestsVersion() throws Exception {
        // The new screen is checked only by whether the version appears among its visible texts,
        // because no view id is looked up on it.
        Activity about = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), NewAboutActivity.class), 300);
        // The message argument is the whole visible-text list, so a failure shows what was on
        // screen.
        assertTrue(ProgramHost.visibleTexts(about).toString(), ProgramHost.visibleTexts(about).contains("11.5.0"));

        Activity old = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class), 300);
        // The old screen is checked through its app_version view, which must hold exactly the
        // version and nothing more.
        assertEquals("11.5.0", ((TextView) old.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void checkUpdateShowsTheOfferedUpdateOrSaysItIsTheLatest() throws Exception {
        Activity about = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class), 300);
        // Before the route is changed, the click must end in the already-latest toast; waitUntil
        // polls until any toast exists, because the check answers asynchronously.
        about.findViewById(R.id.check_update).performClick();
        ProgramHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(about.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast());

        // the start's interval and times (7 and 0) hold back no check that the user asks for
        ProgramHost.server().setRoute("/dialog/resources", updateRule("新版本 12.0", "http://127.0.0.1/app.apk"));
        try {
            about.findViewById(R.id.check_update).performClick();
            // Peeking first leaves the intent in place, so getNextStartedActivity on the next line
            // consumes the same one.
            ProgramHost.waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
            Intent prompt = shadowOf(about).getNextStartedActivity();
            assertEquals(UpdateDialogActivity.class.getName(), prompt.getComponent().getClassName());
            // The offered title must arrive unchanged in the extra_update_title extra.
            assertEquals("新版本 12.0", prompt.getStringExtra("extra_update_title"));
        } finally {
            // Restores an empty offer even when an assertion failed.
            ProgramHost.server().setRoute("/dialog/resources", updateRule("", ""));
        }
    }

    @Test
    public void checkUpdateShowsAnUpdateThatHasNoImage() throws Exception {
        Activity about = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class), 300);
        // Removing the update_image_url key together with its trailing comma keeps the JSON valid:
        // the content object then begins with update_title. The prompt must still open when the
        // key is absent.
        ProgramHost.server().setRoute("/dialog/resources", updateRule("新版本 12.0", "http://127.0.0.1/app.apk").replace("\"update_image_url\":\"\",", ""));
        try {
            about.findViewById(R.id.check_update).performClick();
            ProgramHost.waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
            Intent prompt = shadowOf(about).getNextStartedActivity();
            assertEquals(UpdateDialogActivity.class.getName(), prompt.getComponent().getClassName());
            // The download address travels in extra_download_url.
            assertEquals("http://127.0.0.1/app.apk", prompt.getStringExtra("extra_download_url"));
        } finally {
            ProgramHost.server().setRoute("/dialog/resources", updateRule("", ""));
        }
    }

    /** The seed's rule of /dialog/resources, offering the update of that title and download address. */
    private static String updateRule(String title, String url) {
        return "{\"body\":{\"data\":{\"update_dialog_resource\":{\"update_type\":0,\"timestamp\":0,\"content\":{\"update_image_url\":\"\","
                + "\"update_title\":\"" + title + "\",\"update_content\":\"\",\"update_button\":\"\",\"update_download_url\":\"" + url + "\","
                + "\"update_download_version\":\"\",\"update_interval\":7,\"update_times\":0,\"show_update_holder\":0,\"update_tips\":\"\"}}}}}";
    }
}
