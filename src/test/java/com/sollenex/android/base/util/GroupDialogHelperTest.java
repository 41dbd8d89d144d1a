/*
 * Drives GroupDialogHelper's group-choice dialogs against the server that ProgramHost starts once
 * per class, with an AboutActivity as the host screen. Each test opens a dialog through open or
 * openPortfolios, changes a row, confirms with the positive button, then opens a fresh dialog for
 * the same user or stock and polls until the change reads back as a checked row. The row and
 * checked helpers look for rows by their user_group_text label among the RecyclerView's attached
 * children, so a row that is not laid out counts as missing and callers must scroll or wait.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.AboutActivity;
import com.sollenex.android.common.BaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupDialogHelperTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aFollowedUserGoesIntoANewGroupThatStaysChecked() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MaterialDialog groups = open(screen, 1002);
        // The count before adding lets the wait below recognise the new group as exactly one more
        // row.
        int rows = groups.getRecyclerView().getAdapter().getItemCount();
        // Clicking the row at adapter position 0 opens a dialog with an input field, which is then
        // read back as the latest dialog.
        groups.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("价值");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The new row appears after the server answers, so the count is polled rather than read at
        // once.
        ProgramHost.waitUntil(() -> groups.getRecyclerView().getAdapter().getItemCount() == rows + 1);
        groups.getActionButton(DialogAction.POSITIVE).performClick();
        // the page shows its progress until the server has kept the user's groups
        android.app.Dialog saving = ShadowDialog.getLatestDialog();
        // Reopening before this progress dialog closes could read the groups as they were before
        // the save.
        ProgramHost.waitUntil(() -> !saving.isShowing());

        // User 1002 is used here and 1003 in the next test, so the two follow tests do not share
        // one user's groups.
        MaterialDialog again = open(screen, 1002);
        // the new group is listed last, below the groups that the dialog shows first
        ProgramHost.waitUntil(() -> {
            // Scrolling to the last position on each poll brings the last-listed group into the
            // attached children that row searches; without it the row would read as unchecked.
            again.getRecyclerView().scrollToPosition(again.getRecyclerView().getAdapter().getItemCount() - 1);
            return checked(again.getRecyclerView(), "价值");
        });
        assertTrue(checked(again.getRecyclerView(), "价值"));
    }

    @Test
    public void aTouchAtAGroupRowsCentreKeepsTheFollowInThatGroup() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MaterialDialog groups = open(screen, 1003);
        // The groups load after the dialog shows, so the row is waited for before it is tapped.
        ProgramHost.waitUntil(() -> row(groups.getRecyclerView(), "价值派") != null);
        // Unlike the first test, the row is picked and the dialog confirmed through
        // ProgramHost.tap rather than performClick.
        ProgramHost.tap(row(groups.getRecyclerView(), "价值派"));
        ProgramHost.tap(groups.getActionButton(DialogAction.POSITIVE));

        MaterialDialog again = open(screen, 1003);
        ProgramHost.waitUntil(() -> checked(again.getRecyclerView(), "价值派"));
        assertTrue(checked(again.getRecyclerView(), "价值派"));
    }

    @Test
    public void aTouchAtAPortfolioGroupRowsCentreKeepsTheStockInThatGroup() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MaterialDialog groups = openPortfolios(screen);
        ProgramHost.waitUntil(() -> row(groups.getRecyclerView(), "沪深") != null);
        ProgramHost.tap(row(groups.getRecyclerView(), "沪深"));
        ProgramHost.tap(groups.getActionButton(DialogAction.POSITIVE));

        MaterialDialog again = openPortfolios(screen);
        ProgramHost.waitUntil(() -> checked(again.getRecyclerView(), "沪深"));
        assertTrue(checked(again.getRecyclerView(), "沪深"));
    }

    private static MaterialDialog openPortfolios(BaseActivity screen) throws Exception {
        // Resetting first means the latest dialog can only be the one shown by this call, so the
        // wait cannot return a dialog left from an earlier open.
        ShadowDialog.reset();
        // Opens the portfolio groups for the single stock "SZ000001", with 1 and false passed as
        // they stand.
        GroupDialogHelper.showPortfolioGroups(screen, 1, new String[]{"SZ000001"}, false);
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static MaterialDialog open(BaseActivity screen, long userId) throws Exception {
        // The same reset, show and wait as openPortfolios, here for the follow groups of the given
        // user id.
        ShadowDialog.reset();
        GroupDialogHelper.showFriendshipGroups(screen, userId);
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * False both when no attached row has the name and when its is_select_box is unchecked, so a
     * poll on it also waits for the row to appear.
     */
    private static boolean checked(RecyclerView list, String name) {
        View row = row(list, name);
        return row != null && ((CheckBox) row.findViewById(R.id.is_select_box)).isChecked();
    }

    /**
     * Returns the first attached child whose user_group_text equals name; contentEquals compares
     * with the CharSequence as it is, and children lacking that view are skipped.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.user_group_text);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Reached when the name is on no attached child, including rows scrolled out of view.
        return null;
    }
}
