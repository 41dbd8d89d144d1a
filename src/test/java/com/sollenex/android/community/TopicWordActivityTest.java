/*
 * Tests the topic page TopicWordActivity, opened through the extra_tag extra, against the class's
 * local server and the server state that follows and posts leave behind. Counts in
 * hash_tag_status_count are compared as whole strings: the follower number plus the number of
 * distinct statuses that listed() reads from the page's adapter. The follow test undoes its follow
 * before it ends, and the post test deletes its status in a finally block, so the counts read
 * afterwards come from the seeded data.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicWordActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Follows the bank dividends topic and checks the count going from 30 to 31, on this page and
     * on a reopened one, and that the server lists topic 8001 for user 1001. It then visits other
     * tags, unfollows through the confirm dialog and checks that the count is back at 30.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void followFromTopicPageIsHeldByTheServer() throws Exception {
        PostStatusActivityTest.signIn();
        Activity topic = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class)
                .putExtra("extra_tag", "bank dividends"), 1000);
        TextView counts = topic.findViewById(R.id.hash_tag_status_count);
        // 条讨论 counts the topic's statuses that the page lists
        String discussed = "  |  " + listed(topic).stream().distinct().count() + " 条讨论";
        // discussed is computed once from this first page and reused, so every later count string
        // assumes the number of listed statuses stays the same for the whole test.
        assertEquals("30 人关注" + discussed, counts.getText().toString());

        assertEquals(View.VISIBLE, topic.findViewById(R.id.follow_btn).getVisibility());

        topic.findViewById(R.id.follow_btn).performClick();
        // The count changes only after the server answers, so the test polls for the exact string
        // before asserting it.
        ProgramHost.waitUntil(() -> ("31 人关注" + discussed).equals(counts.getText().toString()));
        assertEquals("31 人关注" + discussed, counts.getText().toString());
        assertEquals(View.VISIBLE, topic.findViewById(R.id.followed_btn).getVisibility());
        // The follow is read back from the server, not the UI, so a count that changed only on
        // screen would fail here.
        String follows = PostStatusActivityTest.get("/user/following_topics.json?user_id=1001");
        assertTrue(follows, follows.contains("\"topic_id\":8001"));
        // reopened, the topic counts the follow as the page did
        Activity reopened = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class)
                .putExtra("extra_tag", "bank dividends"), 1000);
        // A newly opened page reads 31 from the server, which shows that the follow was kept.
        assertEquals("31 人关注" + discussed, ((TextView) reopened.findViewById(R.id.hash_tag_status_count)).getText().toString());

        // The first page is still open; the activity it starts is read from that page's shadow.
        topic.findViewById(R.id.recommend_topic_container).performClick();
        Activity excellent = ProgramHost.run(shadowOf(topic).getNextStartedActivity(), 1000);
        assertTrue(excellent instanceof TopicExcellentActivity);
        assertTrue(ProgramHost.visibleTexts(excellent).toString().contains("keeps its dividend"));

        // another topic's page is topped by its own status, not this one's
        String other = ProgramHost.visibleTexts(ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class)
                .putExtra("extra_tag", "hk tech"), 1000)).toString();
        // The two contains checks together show that the top status is chosen for each tag.
        assertTrue(other, other.contains("closed above the 20-day line") && !other.contains("keeps its dividend"));

        // a tag that the server does not know offers 关注 alone
        java.util.List<String> unknown = ProgramHost.visibleTexts(ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(),
                TopicWordActivity.class).putExtra("extra_tag", "tin futures"), 1000));
        // contains compares whole list entries, so 关注 and 已关注 are told apart exactly.
        assertTrue(unknown.toString(), unknown.contains("关注") && !unknown.contains("已关注"));

        // the unfollow, confirmed, is counted too
        reopened.findViewById(R.id.followed_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // settled() is part of the wait so the unfollow request has finished before the fresh page
        // below reads the count.
        ProgramHost.waitUntil(() -> ProgramHost.settled() && reopened.findViewById(R.id.follow_btn).isShown());
        // Opening the page once more checks that the server, not just this page, holds the count
        // at 30 again.
        assertEquals("30 人关注" + discussed, ((TextView) ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class)
                .putExtra("extra_tag", "bank dividends"), 1000).findViewById(R.id.hash_tag_status_count)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void latestAndHotTabsListTheTopicsStatusesInTheirOrder() throws Exception {
        Activity topic = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class)
                .putExtra("extra_tag", "bank dividends"), 1000);
        // 最新: the featured status first, then the newest (5005) before the older 5001
        assertEquals(List.of(5001L, 5005L, 5001L), listed(topic));
        ProgramHost.clickText(topic, "最热");
        // The 最热 list replaces the 最新 one after its request returns, so the wait is on the size
        // going from three entries to two.
        ProgramHost.waitUntil(() -> listed(topic).size() == 2);
        // 最热: the more liked 5005 before 5001
        assertEquals(List.of(5005L, 5001L), listed(topic));
    }

    /**
     * Posts a status whose text names the topic between # marks, finds its id among the user's
     * statuses on the server, then checks that the 最热 tab lists it once among the topic's statuses
     * and that 条讨论 equals the list size.
     */
    @Test
    public void aPostNamingTheTopicIsCountedWithTheTopicsStatuses() throws Exception {
        PostStatusActivityTest.signIn();
        Activity post = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class), 500);
        ((EditText) post.findViewById(R.id.status_edit)).append("#bank dividends# Payout still steady");
        ProgramHost.tap(post.findViewById(R.id.tv_action_send));
        // The loop keeps the id of the last status whose text matches.
        long posted = 0;
        for (JsonElement status : new JsonParser().parse(PostStatusActivityTest.get("/statuses.json?user_id=1001")).getAsJsonObject().getAsJsonArray("statuses")) {
            if (status.getAsJsonObject().get("text").getAsString().contains("Payout still steady")) {
                posted = status.getAsJsonObject().get("id").getAsLong();
            }
        }
        // Copied into an effectively final local so the lambdas can capture it, since posted is
        // reassigned in the loop.
        long id = posted;
        try {
            Activity topic = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class)
                    .putExtra("extra_tag", "bank dividends"), 1000);
            // 最热 lists each of the topic's statuses once, the new one among them, and 条讨论 counts them
            ProgramHost.clickText(topic, "最热");
            ProgramHost.waitUntil(() -> listed(topic).contains(id));
            List<Long> ids = listed(topic);
            String counts = ((TextView) topic.findViewById(R.id.hash_tag_status_count)).getText().toString();
            // Three checks in one: the new id is listed, no id appears twice (the distinct count
            // equals the size), and the count text ends with the size, so four listed statuses
            // must read "|  4 条讨论".
            assertTrue(counts + ids, ids.contains(id) && ids.stream().distinct().count() == ids.size() && counts.endsWith("|  " + ids.size() + " 条讨论"));
        } finally {
            // the other tests count the seed's statuses alone
            PostStatusActivityTest.get("/status/delete.json?status_id=" + id);
        }
    }

    /**
     * Collects status ids in adapter order and skips any item that is not a Status; duplicates are
     * kept, which is why the 最新 tab yields 5001 twice.
     */
    private static List<Long> listed(Activity topic) {
        // getRefreshableView returns the inner ListView whose adapter holds the items.
        ListView list = ((SNBPullToRefreshListView) topic.findViewById(R.id.pull_to_refresh_view)).getRefreshableView();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Status) {
                ids.add(((Status) list.getAdapter().getItem(i)).getStatusId());
            }
        }
        return ids;
    }
}
