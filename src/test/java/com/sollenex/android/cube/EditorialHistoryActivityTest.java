/*
 * Runs the editorial history screen against the server that ProgramHost starts. From the screen's
 * visible texts it checks that an older editorial is listed and the one shown on the timeline is
 * not.
 */
package com.sollenex.android.cube;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorialHistoryActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The editorial history lists the server's past editorials (from page 2 on: the timeline shows page 1) with their dates. */
    @Test
    public void listsEditorials() throws Exception {
        Activity history = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), EditorialHistoryActivity.class), 1000);
        List<String> texts = ProgramHost.visibleTexts(history);
        // The negative check on the newest editorial is what shows the list skipping the first
        // page.
        assertTrue(texts.toString(), texts.contains("Low-drawdown cubes") && !texts.contains("Weekly cube picks"));
    }
}
