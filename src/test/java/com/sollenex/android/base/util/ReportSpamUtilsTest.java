/*
 * Walks ReportSpamUtils' report dialogs for a signed-out user and then a signed-in one, against
 * the server ProgramHost starts. Signed out, opening the dialog starts LoginOptionActivity; after
 * saveLogonData the same call shows a list of reasons, and picking "广告" is confirmed by the toast
 * that follows the sent report. showReportDialog with 1 as its last argument lists no "虚假信息"
 * reason, while with 0 picking it starts ReportDisInfoActivity carrying the reported id 5001.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.ReportDisInfoActivity;
import com.sollenex.android.common.account.LoginOptionActivity;
import com.sollenex.android.community.model.UserLogonData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportSpamUtilsTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aGuestMustSignInAndAPostsReasonsAreSentOrOpenTheRumourForm() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging out first makes the first call take the sign-in branch whatever an earlier test
        // left in the session.
        UserSession.getInstance().logout();
        ReportSpamUtils.showReportDialogWithContent(screen, 5001L, 0, "SH600000");
        assertEquals(LoginOptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        // Saving this logon data marks user 1001 as signed in for the calls that follow.
        UserSession.getInstance().saveLogonData(logon);
        ReportSpamUtils.showReportDialogWithContent(screen, 5001L, 0, "SH600000");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The list built for content with the stock code "SH600000" includes "与股票无关".
        assertTrue(dialog.getItems().contains("与股票无关"));
        pick(dialog, "广告");
        // The toast shows once the server answers the report, so it is polled for.
        ProgramHost.waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        ReportSpamUtils.showReportDialog(screen, 5001L, 1);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getItems().contains("虚假信息"));
        ReportSpamUtils.showReportDialog(screen, 5001L, 0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        pick(dialog, "虚假信息");
        // This pick starts the form screen, read as the next intent the host screen started.
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportDisInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(5001L, form.getLongExtra(ReportDisInfoActivity.EXTRA_SPAM_ID, 0));
    }

    private static void pick(MaterialDialog dialog, String reason) {
        // Idling the main looper lays out the dialog's RecyclerView; before that
        // findViewHolderForAdapterPosition can return no holder.
        shadowOf(Looper.getMainLooper()).idle();
        // The reason's index in getItems is used as its adapter position in the list.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(dialog.getItems().indexOf(reason)).itemView.performClick();
    }
}
