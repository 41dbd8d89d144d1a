/*
 * Turns a push switch off, waits until the local preference reads false, then wipes all
 * preferences and runs the launcher so that the start's sync reads the user's settings back from
 * the server. The check after the wipe uses another key, which the sync fills with the server's
 * value as a string.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aSwitchTurnedOffIsKeptByTheServerAndReadBackOnANewDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        CompoundButton comment = Robolectric.buildActivity(SettingsPushActivity.class).setup().get().findViewById(R.id.chk_comment);
        comment.setChecked(false);
        // The default of true means this wait ends only once false is really stored.
        ProgramHost.waitUntil(() -> !prefs.getBoolean(app.getString(R.string.key_push_comment), true));

        // A new device: the start's last sync wave (10 s) reads the user's settings from the server.
        prefs.edit().clear().commit();
        ProgramHost.run(ProgramHost.launcherIntent(), 10000);
        String key = app.getString(R.string.key_comment_my_status);
        ProgramHost.waitUntil(() -> prefs.contains(key));
        // The server's value arrives as the string "0", not as a boolean.
        assertEquals("0", prefs.getString(key, null));
    }
}
