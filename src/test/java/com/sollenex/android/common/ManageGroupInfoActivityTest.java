/*
 * Creates a follow group on ManageGroupInfoActivity, opened with extra_group_type 1, and checks
 * that it survives a reopen. Three names go through the create dialog in turn: the empty one and
 * "a@b" must each raise their own toast, while "长线" is accepted and listed once the server
 * answers. The screen is then closed and a fresh one opened, and groupNames reads the list
 * adapter's BaseGroupInfo entries to show that "长线" came back from the server while "a@b" did not.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.common.widget.PortfolioListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageGroupInfoActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aFollowGroupIsCheckedAddedAndKeptByTheServer() throws Exception {
        ManageGroupInfoActivity groups = open();
        // Each case is a name and the toast it should raise; null marks the name expected to be
        // accepted, for which no toast is checked.
        String[][] cases = {{"", "分组名称不能为空"}, {"a@b", "分组名称不能包含特殊字符"}, {"长线", null}};
        for (String[] c : cases) {
            // create_group is tapped in every pass, so each case gets its own dialog, read back as
            // the latest one.
            ProgramHost.tap(groups.findViewById(R.id.create_group));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText(c[0]);
            dialog.findViewById(R.id.bt_right).performClick();
            if (c[1] != null) {
                // The toast follows the click at once, so it is read without waiting.
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            }
        }
        // The accepted group is listed after the server keeps it, so it is polled for.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(groups).contains("长线"));
        assertTrue(ProgramHost.visibleTexts(groups).contains("长线"));

        groups.findViewById(R.id.action_close).performClick();
        // Closing may finish the screen after posted work runs, so finishing is polled for.
        ProgramHost.waitUntil(groups::isFinishing);
        assertTrue(groups.isFinishing());

        ManageGroupInfoActivity again = open();
        // The new screen fills its list from the server after setup, so the wait covers that load
        // before the names are read.
        ProgramHost.waitUntil(() -> groupNames(again).contains("长线"));
        assertTrue(groupNames(again).toString(), groupNames(again).contains("长线"));
        assertFalse(groupNames(again).contains("a@b"));
    }

    private static List<String> groupNames(ManageGroupInfoActivity groups) {
        // getRefreshableView gives the inner ListView whose adapter holds the group entries.
        ListView list = ((PortfolioListView) groups.findViewById(R.id.portfolio_list)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter entries that are not BaseGroupInfo are skipped, so only group names are
            // collected.
            if (list.getAdapter().getItem(i) instanceof BaseGroupInfo) {
                names.add(((BaseGroupInfo) list.getAdapter().getItem(i)).mName);
            }
        }
        return names;
    }

    private static ManageGroupInfoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageGroupInfoActivity.class)
                .putExtra("extra_group_type", 1);
        return Robolectric.buildActivity(ManageGroupInfoActivity.class, intent).setup().get();
    }
}
