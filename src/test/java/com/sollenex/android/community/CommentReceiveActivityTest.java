package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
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
        // a comment on the user's own post, and a reply to that comment
        long post = new JsonParser().parse(PostStatusActivityTest.get("/status/post.json?text=Held+for+the+payout")).getAsJsonObject().get("id").getAsLong();
        long comment = new JsonParser().parse(PostStatusActivityTest.get("/comment/post.json?status_id=" + post + "&text=Paid+twice+a+year"))
                .getAsJsonObject().get("id").getAsLong();
        PostStatusActivityTest.get("/comment/post.json?status_id=" + post + "&reply_comment_id=" + comment + "&text=And+raised+each+time");
        Activity received = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentReceiveActivity.class), 1500);
        String texts = ProgramHost.visibleTexts(received).toString();
        // comments on the user's own statuses only
        assertTrue(texts, texts.contains("value_reader") && texts.contains("Welcome aboard.") && texts.contains("回复 stand_in_user：My first status"));
        assertFalse(texts, texts.contains("The ratio has been steady for years."));

        // a signed-in user's reply opens the comment editor, not the login screen
        ProgramHost.tap(received.findViewById(R.id.reply_comment));
        Intent[] next = {null};
        ProgramHost.waitUntil(() -> (next[0] = shadowOf(received).getNextStartedActivity()) != null);
        assertEquals(PostCommentActivity.class.getName(), next[0].getComponent().getClassName());
        // the reply stands over the comment that it answers, which a touch opens on its status's page
        ProgramHost.tap(dragTo(received.findViewById(R.id.comment_receive_list), "回复 stand_in_user：Paid twice a year"));
        Intent page = shadowOf(received).getNextStartedActivity();
        assertEquals(post, page.getLongExtra("status_id", 0));
        assertEquals(comment, page.getLongExtra("extra_comment_id", 0));
    }

    /** Drags the list up, a finger's short stroke at a time, until the text is shown with its middle in the window; its view. */
    static View dragTo(View list, String text) throws Exception {
        View[] found = {null};
        int[] at = new int[2];
        assertTrue(ProgramHost.waitUntil(() -> {
            found[0] = ProgramHost.withText(list, text);
            if (found[0] != null && found[0].isShown()) {
                found[0].getLocationInWindow(at);
                if (at[1] + found[0].getHeight() / 2 < list.getRootView().getHeight()) {
                    return true;
                }
            }
            ProgramHost.drag(list, -100);
            return false;
        }));
        return found[0];
    }
}
