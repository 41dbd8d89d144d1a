/*
 * Checks the stranger-message switch against the server's settings-update route. While the route
 * replies with an error, the switch turns back off, the error description shows as a toast, and a
 * new screen still shows it off. With the usual rule, the value is stored in the default
 * SharedPreferences and a new screen shows it on. Each test replaces the route on the shared
 * server and puts the usual rule back in finally, so later tests get normal replies even after a
 * failed assertion.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void theStrangerMessageSwitchIsKeptOnlyOnceTheServerAcceptsIt() throws Exception {
        // Requests to this path now get an error object, and its description is the text expected
        // in the toast.
        ProgramHost.server().setRoute("/user/settings_update", "{\"error\":{\"code\":500,\"description\":\"设置失败\"}}");
        try {
            CompoundButton refused = open();
            // Checking the switch sends the update that is refused.
            refused.setChecked(true);
            ProgramHost.waitUntil(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
            // A new screen reads the stored state, which the refused change left off.
            assertFalse(open().isChecked());
        } finally {
            // Puts back the route's usual rule, which is the same text in both tests.
            ProgramHost.server().setRoute("/user/settings_update", "{\"remove\":\"user_settings\",\"where\":{\"type\":\"server_key\"},"
                    + "\"then\":{\"add\":\"user_settings\",\"split\":\"server_key\",\"split_as\":\"type\",\"pair\":{\"values\":\"value\"}},\"wrap\":{\"success\":true}}");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The preference key is read from the string resource rather than written out as a
        // literal.
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_reject_stranger_msg);
        open().setChecked(true);
        // The test waits for the accepted value to be stored before opening another screen.
        ProgramHost.waitUntil(() -> prefs.getBoolean(key, false));
        assertTrue(open().isChecked());
    }

    @Test
    public void aRefusedSwitchTurnsBackOnTheSameScreen() throws Exception {
        ProgramHost.server().setRoute("/user/settings_update", "{\"error\":{\"code\":500,\"description\":\"设置失败\"}}");
        try {
            CompoundButton refused = open();
            refused.setChecked(true);
            ProgramHost.waitUntil(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
            // On the same screen, the refusal turns the switch back off.
            assertFalse(refused.isChecked());
        } finally {
            ProgramHost.server().setRoute("/user/settings_update", "{\"remove\":\"user_settings\",\"where\":{\"type\":\"server_key\"},"
                    + "\"then\":{\"add\":\"user_settings\",\"split\":\"server_key\",\"split_as\":\"type\",\"pair\":{\"values\":\"value\"}},\"wrap\":{\"success\":true}}");
        }
    }

    /**
     * Each call builds a new SettingsPrivacyActivity and returns its switch, so every call shows
     * stored state rather than an earlier screen's.
     */
    private static CompoundButton open() {
        return Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get().findViewById(R.id.chk_receiving_info);
    }
}
