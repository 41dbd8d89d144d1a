/*
 * Tests writing on a status page: a comment, a pair of counted comments followed by a delete, a
 * repost, and a reply to a comment, each checked on the screens that list it and, for the repost
 * and the reply, on the server. The page only asks Robolectric to start an editor. nextStarted
 * catches that intent, and send builds the editor from it, types the text and posts it. Status
 * 5001 and its comment 7001 come from the server's data, and every test signs in first.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostCommentActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static Intent nextStarted() throws Exception {
        // A one-slot array lets the lambda keep what it polled, because a lambda cannot assign a
        // local variable. Each poll takes an intent off the application's queue, so the first one
        // seen is returned and not lost.
        Intent[] next = {null};
        ProgramHost.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Types the text into the comment editor that the intent opens and sends it. */
    private static PostCommentActivity send(Intent editorIntent, String text) throws Exception {
        // The intent must exist and must name PostCommentActivity, so a wrong start fails here
        // rather than inside setup.
        assertNotNull(editorIntent);
        assertEquals(PostCommentActivity.class.getName(), editorIntent.getComponent().getClassName());
        // setup takes the editor through create, start and resume, so its views exist before the
        // text is appended.
        PostCommentActivity editor = Robolectric.buildActivity(PostCommentActivity.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.status_edit)).append(text);
        editor.findViewById(R.id.send_comment).performClick();
        // Sending is expected to finish the editor. The editor is returned so callers can still
        // read its fields afterwards.
        ProgramHost.waitUntil(editor::isFinishing);
        return editor;
    }

    @Test
    public void commentFromDetailShowsUnderTheStatus() throws Exception {
        PostStatusActivityTest.signIn();
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1000);
        // the write bar stands at the page's foot, under the comments
        assertTrue(detail.findViewById(R.id.status_detail_bottom_menu).getTop() > detail.findViewById(R.id.status_detail_list).getTop());
        ProgramHost.tap(detail.findViewById(R.id.bottom_menu_write_comment));
        Intent editorIntent = nextStarted();

        assertTrue(send(editorIntent, "Steady payers win").isFinishing());
        // once the comment is answered, the open status fetches the newer comments and shows it
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(detail).contains("Steady payers win"));
        List<String> shown = ProgramHost.visibleTexts(detail);
        assertTrue(shown.toString(), shown.contains("Steady payers win") && shown.contains("刚刚"));

        // 我发出的评论 lists it, and a touch on it opens the status's page
        Activity posted = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentsPostedByMeActivity.class), 1000);
        ProgramHost.tap(CommentReceiveActivityTest.dragTo(posted.findViewById(R.id.sw_list), "Steady payers win"));
        // Opened from the posted-comments list, the status page gets the id as the long extra
        // status_id.
        Intent page = shadowOf(posted).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(5001L, page.getLongExtra("status_id", 0));
    }

    @Test
    public void commentsAreCountedOnTheStatusPage() throws Exception {
        PostStatusActivityTest.signIn();
        // A new status is posted with a GET, where + in the query stands for a space, and its id
        // is read from the answer's id field; being new, it starts with no comments.
        long id = new JsonParser().parse(PostStatusActivityTest.get("/status/post.json?text=Counted+twice"))
                .getAsJsonObject().get("id").getAsLong();
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", id);
        Activity detail = ProgramHost.run(page, 1000);
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.bottom_menu_write_comment).performClick();
            send(nextStarted(), "Comment " + i);
            // The text is declared inside the loop so the lambda sees an effectively final value
            // on each pass: Comment 0, then Comment 1.
            String text = "Comment " + i;
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(detail).contains(text));
        }
        // the open page counts the comments that it lists, and reopened, the status counts both
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(detail).contains("评论 " + listed(detail)));
        assertTrue(ProgramHost.visibleTexts(detail).toString(), ProgramHost.visibleTexts(detail).contains("评论 " + listed(detail)));
        // A fresh run of the same intent loads from the server and must count both comments.
        assertTrue(ProgramHost.visibleTexts(ProgramHost.run(page, 1000)).contains("评论 2"));

        // a comment deleted through its sheet is no longer counted
        ProgramHost.withText(detail.getWindow().getDecorView(), "Comment 0").performLongClick();
        ProgramHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.menu_delete_comment));
        ProgramHost.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        // After the delete, the list and the label must both agree on one comment out of the two.
        ProgramHost.waitUntil(() -> listed(detail) == 1 && ProgramHost.visibleTexts(detail).contains("评论 1"));
        assertTrue(ProgramHost.visibleTexts(detail).toString(), listed(detail) == 1 && ProgramHost.visibleTexts(detail).contains("评论 1"));
    }

    /** How many comments the status page lists. */
    private static int listed(Activity detail) {
        // Only Comment items are counted; the page's list can hold other items, so getCount alone
        // could count too many.
        ListView list = detail.findViewById(R.id.status_detail_list);
        int comments = 0;
        for (int i = 0; i < list.getCount(); i++) {
            comments += list.getItemAtPosition(i) instanceof Comment ? 1 : 0;
        }
        return comments;
    }

    @Test
    public void repostFromDetailIsHeldAsMyStatus() throws Exception {
        PostStatusActivityTest.signIn();
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1000);
        // The repost button is found by its text and must start an editor with write type 2.
        ProgramHost.tap(ProgramHost.waitFor(detail, "转发"));
        Intent editorIntent = nextStarted();
        assertEquals(2, editorIntent.getIntExtra("extra_write_type", 0));

        // A repost goes through PostStatusActivity, built from the caught intent and sent with
        // that editor's own send button.
        PostStatusActivity editor = Robolectric.buildActivity(PostStatusActivity.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.status_edit)).append("Worth a read");
        editor.findViewById(R.id.tv_action_send).performClick();
        // The wait polls user 1001's statuses on the server until the repost's text appears.
        ProgramHost.waitUntil(() -> PostStatusActivityTest.get("/statuses.json?user_id=1001").contains("Worth a read"));

        String held = PostStatusActivityTest.get("/statuses.json?user_id=1001");
        assertTrue(held, held.contains("Worth a read"));
        // the user's statuses list it with its text over the status reposted
        Activity mine = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_user",
                com.sollenex.android.base.util.GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1001"), User.class)), 1000);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(mine).containsAll(List.of("Worth a read", "$浦发银行(SH600000)$ keeps its dividend; the payout ratio is steady.")));
        assertTrue(ProgramHost.visibleTexts(mine).toString(), ProgramHost.visibleTexts(mine).containsAll(List.of("Worth a read", "$浦发银行(SH600000)$ keeps its dividend; the payout ratio is steady.")));
        // a touch on the status reposted opens that status's own page
        ProgramHost.tap(CommentReceiveActivityTest.dragTo(mine.findViewById(R.id.user_profile_list), "$浦发银行(SH600000)$ keeps its dividend; the payout ratio is steady."));
        Intent page = shadowOf(mine).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), page.getComponent().getClassName());
        // From a profile row, the status page gets a parcelled Status under the extra status, not
        // the long status_id extra used by the posted-comments path.
        assertEquals(5001L, ((Status) page.getParcelableExtra("status")).getStatusId());
    }

    @Test
    public void replyToCommentIsHeldAsItsReply() throws Exception {
        PostStatusActivityTest.signIn();
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1000);
        // a touch on the comment's text, off its links, replies to it (the list scrolled to the comment)
        ListView comments = detail.findViewById(R.id.status_detail_list);
        for (int i = 0; i < comments.getCount(); i++) {
            if (comments.getItemAtPosition(i) instanceof Comment && ((Comment) comments.getItemAtPosition(i)).getId() == 7001) {
                comments.setSelection(i);
            }
        }
        ProgramHost.tap(ProgramHost.waitFor(detail, "The ratio has been steady for years."));

        PostCommentActivity editor = send(nextStarted(), "Agreed on the ratio");

        // The hint checked is the one the reply editor showed, naming the author of the comment
        // being replied to.
        assertEquals("回复@chart_watcher", ((EditText) editor.findViewById(R.id.status_edit)).getHint().toString());
        // The reply is looked up on the server among comment 7001's replies.
        ProgramHost.waitUntil(() -> PostStatusActivityTest.get("/comment/replies.json?comment_id=7001").contains("Agreed on the ratio"));
        String replies = PostStatusActivityTest.get("/comment/replies.json?comment_id=7001");
        assertTrue(replies, replies.contains("Agreed on the ratio"));

        // the reply, listed under the status, offers its talk with the comment replied to
        Activity again = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1000);
        ListView list = again.findViewById(R.id.status_detail_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Comment && "Agreed on the ratio".equals(((Comment) list.getItemAtPosition(i)).getText())) {
                // The long-click listener is called directly, with a null view and the position
                // passed as the id, so the row need not be laid out; the sheet it opens offers the
                // talk view.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_view_talk).performClick();
        String talk = ProgramHost.visibleTexts(ProgramHost.run(shadowOf(again).getNextStartedActivity(), 1000)).toString();
        assertTrue(talk, talk.contains("The ratio has been steady for years.") && talk.contains("Agreed on the ratio"));
    }
}
