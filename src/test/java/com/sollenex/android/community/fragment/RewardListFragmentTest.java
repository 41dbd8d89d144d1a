/*
 * Checks that a status's comment rewards open from the long-press action sheet on the status
 * detail screen, and that the reward list shows the reward's giver and amount served by the server
 * that ProgramHost starts once for the class.
 */
package com.sollenex.android.community.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Comment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void commentRewardsOpenFromTheCommentsActionSheet() throws Exception {
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1500);
        ListView list = (ListView) detail.findViewById(R.id.status_detail_list);
        // The scan starts at the top and skips rows that are not Comment items. It has no bound,
        // so the status must carry at least one comment.
        int row = 0;
        while (!(list.getItemAtPosition(row) instanceof Comment)) {
            row++;
        }
        // Calls the listener directly with a null view and id 0, so no touch or layout is needed;
        // only the position picks the comment.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.menu_reward_list).performClick();

        // The detail activity starts the reward list, so the intent is taken from the detail's
        // shadow and run by the host.
        Activity shown = ProgramHost.run(shadowOf(detail).getNextStartedActivity(), 1500);
        String texts = ProgramHost.visibleTexts(shown).toString();
        assertTrue(texts, texts.contains("value_reader") && texts.contains("￥12.34"));
    }
}
