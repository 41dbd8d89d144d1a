package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentReceiveActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void receivedCommentsShowWhoWroteWhat() throws Exception {
        PostStatusActivityTest.signIn();
        Activity received = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentReceiveActivity.class), 1500);
        String texts = ProgramHost.visibleTexts(received).toString();
        // comments on the user's own statuses only
        assertTrue(texts, texts.contains("value_reader") && texts.contains("Welcome aboard.") && texts.contains("回复 stand_in_user：My first status"));
        assertFalse(texts, texts.contains("The ratio has been steady for years."));

        // a signed-in user's reply opens the comment editor, not the login screen
        received.findViewById(R.id.reply_comment).performClick();
        Intent[] next = {null};
        ProgramHost.waitUntil(() -> (next[0] = shadowOf(received).getNextStartedActivity()) != null);
        assertEquals(PostCommentActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
