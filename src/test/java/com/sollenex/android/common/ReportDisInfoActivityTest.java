/*
 * Checks the 140-character limit of the report that ReportDisInfoActivity sends. A text one
 * character too long shows the tip, and clicking done toasts a refusal and leaves the screen open.
 * A short text hides the tip; clicking done sends the report to the local server, and the screen
 * finishes with a success toast.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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
public class ReportDisInfoActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aTooLongReportIsRefusedAndAShortOneIsSent() throws Exception {
        // The reported item's id 5001 and type 1 are passed as extras, as the activity reads them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDisInfoActivity.class)
                .putExtra(ReportDisInfoActivity.EXTRA_SPAM_ID, 5001L).putExtra(ReportDisInfoActivity.EXTRA_SPAM_TYPE, 1);
        ReportDisInfoActivity report = Robolectric.buildActivity(ReportDisInfoActivity.class, intent).setup().get();
        EditText content = report.findViewById(R.id.et_content);

        // new char[141] holds 141 NUL characters, and replace turns them into 141 'x', one more
        // than the 140 allowed.
        content.setText(new String(new char[141]).replace('\0', 'x'));
        // The tip follows the text as it changes, before any click.
        assertTrue(report.findViewById(R.id.tv_tips).isShown());
        report.findViewById(R.id.tv_done).performClick();
        assertEquals("举报说明不能超过140个字", ShadowToast.getTextOfLatestToast());
        // The refusal happens locally, so the screen stays open and no wait is needed.
        assertFalse(report.isFinishing());

        content.setText("This post spreads a false rumour.");
        assertFalse(report.findViewById(R.id.tv_tips).isShown());
        report.findViewById(R.id.tv_done).performClick();
        // Sending is asynchronous, so the test waits for the finish before reading the toast.
        ProgramHost.waitUntil(report::isFinishing);
        assertTrue(report.isFinishing());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }
}
