/*
 * Follows a draft through PostStatusActivity, the draft box and back. Backing out of an edited
 * editor and confirming saves a draft, a new editor counts it, the box lists it, and a click
 * reopens it in an editor. Sending from that editor posts it to the server. Each screen is built
 * by hand from the intent the previous one started, and the first two editors share one intent.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void savedDraftRestoresThroughTheDraftBoxAndSends() throws Exception {
        Intent editorIntent = new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class);
        PostStatusActivity first = Robolectric.buildActivity(PostStatusActivity.class, editorIntent).setup().get();
        ((EditText) first.findViewById(R.id.status_edit)).append("Half a thought on banks");
        // Backing out with text in the editor asks in a MaterialDialog whether to keep it. The
        // positive button saves the draft and closes the editor.
        first.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(first.isFinishing());

        PostStatusActivity second = Robolectric.buildActivity(PostStatusActivity.class, editorIntent).setup().get();
        // The count is the one draft saved by the first editor.
        assertEquals("1", ((TextView) second.findViewById(R.id.draft_count)).getText().toString());
        second.findViewById(R.id.draft_box).performClick();
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class,
                shadowOf(second).getNextStartedActivityForResult().intent).setup().get();
        ListView list = box.findViewById(R.id.draft_listview);
        assertTrue(ProgramHost.visibleTexts(box).contains("Half a thought on banks"));
        // Position 0 is the only draft in the box.
        shadowOf(list).performItemClick(0);

        PostStatusActivity restored = Robolectric.buildActivity(PostStatusActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        // The text is compared after trim, so only the words have to survive the round trip.
        assertEquals("Half a thought on banks", ((EditText) restored.findViewById(R.id.status_edit)).getText().toString().trim());
        restored.findViewById(R.id.tv_action_send).performClick();
        // The post is checked through the server's status list for user 1001, which is polled
        // until the new text appears.
        ProgramHost.waitUntil(() -> PostStatusActivityTest.get("/statuses.json?user_id=1001").contains("Half a thought on banks"));
        assertTrue(PostStatusActivityTest.get("/statuses.json?user_id=1001").contains("Half a thought on banks"));
    }
}
