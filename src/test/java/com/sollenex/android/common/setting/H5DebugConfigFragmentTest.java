/*
 * Checks that the web-page debug settings, typed into a fragment hosted by SingleFragmentActivity,
 * are kept when the user backs out and are read into the form again when the screen is rebuilt.
 * The intent comes from the settings row, and the same intent builds both instances, so only
 * stored state can carry the values from the first instance to the second.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5DebugConfigFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void theWebPageDebugHostIsKeptWhenLeavingAndShownAgain() {
        Activity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_h5_debug).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity debug = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        // Before any change, the port field holds 80.
        assertEquals("80", ((EditText) debug.findViewById(R.id.frag_h5_debug_config_port)).getText().toString());
        ((CheckBox) debug.findViewById(R.id.frag_h5_debug_config_switch)).setChecked(true);
        ((EditText) debug.findViewById(R.id.frag_h5_debug_config_ip)).setText("192.168.1.5");
        ((EditText) debug.findViewById(R.id.frag_h5_debug_config_port)).setText("8080");
        // Back finishes this instance, so the values must already be stored by the time the next
        // instance is built.
        debug.onBackPressed();
        assertTrue(debug.isFinishing());

        Activity again = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.frag_h5_debug_config_switch)).isChecked());
        // The https box is never touched and comes back unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.frag_h5_debug_config_https)).isChecked());
        // The IP and the port come back exactly as typed, with the port kept as the text "8080".
        assertEquals("192.168.1.5", ((EditText) again.findViewById(R.id.frag_h5_debug_config_ip)).getText().toString());
        assertEquals("8080", ((EditText) again.findViewById(R.id.frag_h5_debug_config_port)).getText().toString());
    }
}
