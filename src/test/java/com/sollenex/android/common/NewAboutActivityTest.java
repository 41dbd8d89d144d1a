package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class NewAboutActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void bothAboutScreensShowTheManifestsVersion() throws Exception {
        Activity about = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), NewAboutActivity.class), 300);
        assertTrue(ProgramHost.visibleTexts(about).toString(), ProgramHost.visibleTexts(about).contains("11.5.0"));

        Activity old = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class), 300);
        assertEquals("11.5.0", ((TextView) old.findViewById(R.id.app_version)).getText().toString());
    }
}
