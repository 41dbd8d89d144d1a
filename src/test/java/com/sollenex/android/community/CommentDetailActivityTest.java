/*
 * Opens CommentDetailActivity by comment id 7002 against the test server and checks what it shows
 * and sends. It covers the comment with its replies and the sort switch, a pull-to-refresh that
 * ends when the comment fails to load, a load-more retried after a failed page, and the like and
 * share requests. Tests that swap a server route put back ProgramHost.seedRoute's answer in a
 * finally block, so a failed assertion does not leave the changed route for later tests. replies
 * reads reply ids from the list's items in order.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Comment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void showsCommentWithRepliesAndSortSwitchReordersThem() throws Exception {
        // nothing in the app starts this screen: it is started as the manifest allows, by comment id
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("extra_comment_id", 7002L), 1500);
        List<String> texts = ProgramHost.visibleTexts(shown);
        // The count in the replies header is built from the listed replies, so the check holds for
        // however many the server returns.
        assertTrue(texts.toString(), texts.containsAll(List.of("value_reader", "Volume was light though.", "全部回复 " + replies(shown).size(), "按赞")));
        // by likes: the reply liked twice before the newer one
        assertEquals(List.of(7005L, 7006L), replies(shown));

        // The sort control opens a popup window that lists the sort types.
        shown.findViewById(R.id.middle_tool_bar).findViewById(R.id.sort_comment).performClick();
        // The popup is outside the activity's view tree, so it is reached through the
        // application's latest popup window.
        ViewGroup types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_list);
        // Entry 1 is the newest-first order, as the expected ids below show: 7006 before 7005.
        types.getChildAt(1).performClick();
        // newest first
        ProgramHost.waitUntil(() -> replies(shown).equals(List.of(7006L, 7005L)));
        assertEquals(List.of(7006L, 7005L), replies(shown));
        assertTrue(ProgramHost.visibleTexts(shown).contains("按最新"));
    }

    @Test
    public void pullToRefreshStopsWhenTheCommentFailsToLoad() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("extra_comment_id", 7002L), 1500);
        SNBPullToRefreshListView list = shown.findViewById(R.id.comment_list);
        // From here on, every request to this route answers with an error body carrying status
        // 500.
        ProgramHost.server().setRoute("/comment", "{\"error\":{\"code\":500,\"description\":\"down\"},\"status\":500}");
        boolean stopped;
        try {
            // as a pull released past the header does
            list.setRefreshing();
            // The result is kept rather than asserted here, so the finally block can restore the
            // route before anything fails.
            stopped = ProgramHost.waitUntil(() -> !list.isRefreshing());
        } finally {
            ProgramHost.server().setRoute("/comment", ProgramHost.seedRoute("/comment"));
        }
        assertTrue("the pull's spinner still turns", stopped);
    }

    @Test
    public void failedLoadMoreRetriesTheSamePage() throws Exception {
        // page 1 lists one reply of three pages; page 2 fails
        ProgramHost.server().setRoute("/comment/replies", "{\"list\":\"comments\",\"where\":{\"id\":\"page\"},\"means\":{\"page\":{\"1\":\"7005\"}},"
                + "\"wrap\":{\"list\":\"$\",\"page\":\"$param.page\",\"max_page\":3},\"else\":{\"error\":{\"code\":500,\"description\":\"down\"},\"status\":500}}");
        try {
            Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                    .putExtra("extra_comment_id", 7002L), 1500);
            // scrolling down to the footer loads page 2
            ListView list = ((SNBPullToRefreshListView) shown.findViewById(R.id.comment_list)).getRefreshableView();
            // Dragging by 80% of the list's height brings the footer into view, which starts the
            // load of page 2.
            ProgramHost.drag(list, -list.getHeight() * 0.8f);
            // The result is the view showing the load-more error text, or null, which the next
            // assertion rejects.
            View retry = ProgramHost.waitFor(shown, shown.getString(R.string.ptr_load_more_error));
            assertTrue("the footer after the failure: " + ProgramHost.visibleTexts(shown), retry != null);
            // the server is back: each page answers one reply, its id the page's number
            ProgramHost.server().setRoute("/comment/replies", "{\"body\":{\"list\":[{\"id\":\"$param.page\",\"text\":\"reply on page {param.page}\","
                    + "\"user\":{\"id\":1003,\"user_id\":1003,\"screen_name\":\"chart_watcher\"}}],\"page\":\"$param.page\",\"max_page\":\"$param.page\"}}");
            // The new route answers a page with one reply whose id is the page number. A list of
            // 7005 then 2 therefore shows that the retry asked for page 2 again, not page 3.
            ProgramHost.tap(retry);
            assertEquals(List.of(7005L, 2L), replies(shown));
        } finally {
            ProgramHost.server().setRoute("/comment/replies", ProgramHost.seedRoute("/comment/replies"));
        }
    }

    /** The ids of the replies that the screen lists, in its order. */
    private static List<Long> replies(Activity shown) {
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper.
        ListView list = ((SNBPullToRefreshListView) shown.findViewById(R.id.comment_list)).getRefreshableView();
        List<Long> ids = new ArrayList<>();
        // getCount also counts header and footer rows. Their items are not Comment, so the
        // instanceof check leaves them out.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Comment) {
                ids.add(((Comment) list.getItemAtPosition(i)).getId());
            }
        }
        return ids;
    }

    @Test
    public void likeAndShareReachTheServer() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("extra_comment_id", 7002L), 1500);
        shown.findViewById(R.id.bottom_menu_like_status).performClick();
        ProgramHost.waitUntil(ProgramHost::settled);
        // One tap gives a count of 2, so the comment starts with one like.
        assertEquals("2", ((TextView) shown.findViewById(R.id.bottom_menu_like_count)).getText().toString());
        // This route lists the likes the server has recorded, so the check below sees that comment
        // 7002 was the one liked.
        ProgramHost.server().setRoute("/test/comment_likes", "{\"list\":\"comment_likes\"}");
        assertTrue(PostStatusActivityTest.get("/test/comment_likes").contains("7002"));

        shown.findViewById(R.id.bottom_menu_share_comment).performClick();
        ArrayList<View> channels = new ArrayList<>();
        // The share dialog's channels are found by their visible text, the WeChat channel's
        // string.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(channels, shown.getString(R.string.share_channel_wechat), View.FIND_VIEWS_WITH_TEXT);
        channels.get(0).performClick();
        ProgramHost.waitUntil(ProgramHost::settled);
        // The channel hands off to a system chooser. The wrapped intent carries the comment's text
        // as EXTRA_TEXT.
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Volume was light though.", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Like the likes route, this one lists the recorded shares so that 7002 can be found.
        ProgramHost.server().setRoute("/test/comment_shares", "{\"list\":\"comment_shares\"}");
        assertTrue(PostStatusActivityTest.get("/test/comment_shares").contains("7002"));
    }
}
