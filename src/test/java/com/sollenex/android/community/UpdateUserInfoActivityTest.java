/*
 * Edits the signed-in user's description from start to finish. The test loads user 1001 from the
 * server, opens UpdateUserInfoActivity with that user, and follows the click on user_description
 * to the editor started for a result, which it builds itself from that intent. After saving, it
 * passes the editor's result code and intent back to the profile with receiveResult and waits for
 * the 修改成功 toast. It then checks the new text on this screen and on a newly opened
 * UserProfileActivity.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void editedDescriptionIsSavedAndShown() throws Exception {
        PostStatusActivityTest.signIn();
        User me = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1001"), User.class);
        Activity profile = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UpdateUserInfoActivity.class)
                .putExtra("user_key", me), 800);
        profile.findViewById(R.id.user_description).performClick();
        // The captured request both builds the editor below and is handed back with the result, so
        // the result reaches the profile's request.
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();

        // Robolectric does not run a started activity by itself, so the editor is built from the
        // captured intent.
        EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, edit.intent).setup().get();
        EditText input = editor.findViewById(R.id.input_text);
        input.setText("Reads bank reports");
        editor.findViewById(R.id.action_save).performClick();
        assertTrue(editor.isFinishing());
        // The two activities are not linked in the test, so this call is what delivers the
        // editor's result to the profile.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ProgramHost.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ProgramHost.visibleTexts(profile).contains("Reads bank reports"));
        // the server keeps it: the user's profile shows it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the editor was started above
        }
        // The loop just above empties the application's queue of started activities, so no intent
        // left from the editor remains when the profile screen opens.
        Activity mine = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("extra_user", me), 1000);
        assertTrue(ProgramHost.visibleTexts(mine).contains("Reads bank reports"));
    }
}
