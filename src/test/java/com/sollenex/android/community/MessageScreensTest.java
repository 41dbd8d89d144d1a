/*
 * Robolectric tests that sign in, open the community's message, recommendation and profile screens
 * against the server ProgramHost starts, and check what those screens show or start. Most tests
 * follow one path: signIn, an intent built by open, a run through ProgramHost, then the screen's
 * visible texts read as one string, or the next activity it started followed. The server's routes
 * are shared state, so the one test that changes a route puts it back in a finally block.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Runs the screen for the intent and joins the texts it shows into one string, so a test can
     * search it with contains and print it when an assertion fails.
     */
    private static String show(Intent intent) throws Exception {
        return ProgramHost.visibleTexts(ProgramHost.run(intent, 1500)).toString();
    }

    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void likesIReceivedShowWhoLikedWhat() throws Exception {
        PostStatusActivityTest.signIn();
        String texts = show(open(LikeActivity.class));
        assertTrue(texts, texts.contains("chart_watcher") && texts.contains("My first status on the stand-in server."));
    }

    @Test
    public void statusesMentioningMeShow() throws Exception {
        PostStatusActivityTest.signIn();
        String texts = show(open(MentionMeStatusActivity.class));
        // The mention list must hold the status that names the user, and must leave out a status
        // from the same server that does not.
        assertTrue(texts, texts.contains("@stand_in_user which bank would you hold for the dividend?"));
        assertFalse(texts, texts.contains("closed above the 20-day line"));
    }

    @Test
    public void bonusListShowsTheStatusesThatCarryPackets() throws Exception {
        PostStatusActivityTest.signIn();
        // The sender is fetched as user 1002 and parsed with the app's own Gson, so the User extra
        // has the app's field mapping.
        User sender = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1002"), User.class);
        Activity bonus = ProgramHost.run(open(BonusActivity.class).putExtra("extra_status_id", 5001L).putExtra("extra_user", sender), 1000);
        // The more button starts another screen, and the texts checked are read from that next
        // started activity, not from the bonus screen.
        bonus.findViewById(R.id.bonus_more).performClick();
        String texts = show(shadowOf(bonus).getNextStartedActivity());
        assertTrue(texts, texts.contains("keeps its dividend"));
        assertFalse(texts, texts.contains("My first status on the stand-in server."));
    }

    @Test
    public void commentTalksShowTheComment() throws Exception {
        PostStatusActivityTest.signIn();
        Status status = new Status();
        status.setStatusId(5001);
        String texts = show(open(CommentTalksActivity.class).putExtra("extra_status", status).putExtra("extra_comment_id", 7001L));
        assertTrue(texts, texts.contains("The ratio has been steady for years."));
    }

    @Test
    public void boundPhoneShowsTheAccountsNumber() throws Exception {
        PostStatusActivityTest.signIn();
        String texts = show(open(BindingPhoneNumActivity.class));
        assertTrue(texts, texts.contains("13800000000"));
    }

    @Test
    public void likeReminderSwitchIsStoredOnlyWhenTheServerTakesIt() throws Exception {
        PostStatusActivityTest.signIn();
        Activity likes = ProgramHost.run(open(LikeActivity.class), 500);
        shadowOf(likes).clickMenuItem(R.id.action_setting);
        Activity setting = ProgramHost.run(shadowOf(likes).getNextStartedActivity(), 300);
        String key = setting.getString(R.string.key_like_receive);
        CompoundButton remind = setting.findViewById(R.id.sv_remind);
        assertEquals("接收点赞提醒", remind.getText().toString());
        assertTrue(remind.isChecked());

        remind.performClick();
        // With the server answering success, turning the switch off must store false; the read
        // uses true as its default, so the wait ends only once false is written.
        ProgramHost.waitUntil(() -> !PreferenceHelper.getBoolean(key, true, setting));
        assertFalse(PreferenceHelper.getBoolean(key, true, setting));

        // The settings route now answers failure, so switching the reminder back on must leave the
        // stored value at false.
        ProgramHost.server().setRoute("/user/settings_update", "{\"body\":{\"success\":false}}");
        try {
            remind.performClick();
            ProgramHost.waitUntil(ProgramHost::settled);
            assertFalse(PreferenceHelper.getBoolean(key, true, setting));
        } finally {
            // The success answer is restored even when an assertion fails, because the route lives
            // on the shared server and later tests send settings through it.
            ProgramHost.server().setRoute("/user/settings_update", "{\"body\":{\"success\":true}}");
        }
    }

    @Test
    public void commentsIPostedShowWithTheirStatus() throws Exception {
        PostStatusActivityTest.signIn();
        Activity posted = ProgramHost.run(open(CommentsPostedByMeActivity.class), 1500);
        String texts = ProgramHost.visibleTexts(posted).toString();
        assertTrue(texts, texts.contains("Watching the same line.") && texts.contains("closed above the 20-day line."));
        assertFalse(texts, texts.contains("Volume was light though."));

        // tapping the first row (after the list's pull header) opens that comment's status
        ListView list = ((SNBPullToRefreshListView) posted.findViewById(R.id.sw_list)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        // getChildAt counts only the rows laid out on screen, so the adapter position becomes a
        // child index by subtracting the first visible position: with one header and the list at
        // its top, position 1 is child 1.
        list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first, list.getItemIdAtPosition(first));
        assertEquals(5002L, shadowOf(posted).getNextStartedActivity().getLongExtra("status_id", 0));
    }

    @Test
    public void industryPicksOpenItsRecommendedUsers() throws Exception {
        PostStatusActivityTest.signIn();
        Activity recommend = ProgramHost.run(open(RecommendToFollowActivity.class), 1000);
        GridView industries = recommend.findViewById(R.id.gv_talent);
        // Grid item 1 must open the industry screen on page index 1, whose title is expected to
        // read Internet.
        shadowOf(industries).performItemClick(1);
        Activity byIndustry = ProgramHost.run(shadowOf(recommend).getNextStartedActivity(), 1500);
        ViewPager pages = byIndustry.findViewById(R.id.vp_view_pager);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Internet", pages.getAdapter().getPageTitle(1));
        String texts = ProgramHost.visibleTexts(byIndustry).toString();
        assertTrue(texts, texts.contains("chart_watcher"));
    }

    @Test
    public void followingARecommendedUserFollowsThemAndUnfollowingUndoesIt() throws Exception {
        PostStatusActivityTest.signIn();
        Activity recommend = ProgramHost.run(open(RecommendToFollowActivity.class), 1000);
        shadowOf((GridView) recommend.findViewById(R.id.gv_talent)).performItemClick(1);
        Activity byIndustry = ProgramHost.run(shadowOf(recommend).getNextStartedActivity(), 1500);
        // The follows route is set before any tap, so the GETs below can read user 1001's follows
        // back from the server.
        ProgramHost.server().setRoute("/test/follows", "{\"list\":\"follows\",\"where\":{\"user_id\":\"user_id\"}}");
        // The first tap follows the user. The regex uses (?s) to match across lines, allows an
        // optional quote so the id may be a number or a string, and ends with \b so an id such as
        // 10030 does not count as 1003.
        ProgramHost.tap(attention(byIndustry, "chart_watcher"));
        String follows = PostStatusActivityTest.get("/test/follows?user_id=1001");
        assertTrue(follows, follows.matches("(?s).*\"follow_id\":\"?1003\\b.*"));

        // A second tap on the same row's button must unfollow, so 1003 has to be gone from the
        // list.
        ProgramHost.tap(attention(byIndustry, "chart_watcher"));
        follows = PostStatusActivityTest.get("/test/follows?user_id=1001");
        assertFalse(follows, follows.matches("(?s).*\"follow_id\":\"?1003\\b.*"));
    }

    /** The follow button of the listed user's row. */
    private static View attention(Activity shown, String name) throws Exception {
        // waitFor gives the view that shows the name. The loop climbs through its parents until
        // one sits directly in a ListView; that parent is the row, so the button found belongs to
        // this user and not to a neighbouring row. The name must lie inside a list row for the
        // climb to stop.
        View row = ProgramHost.waitFor(shown, name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.add_attention);
    }

    @Test
    public void profileFundsOpenTheProductsCard() throws Exception {
        PostStatusActivityTest.signIn();
        User user = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1002"), User.class);
        Activity profile = ProgramHost.run(open(UserProfileActivity.class).putExtra("extra_user", user), 1000);
        profile.findViewById(R.id.user_profile_funds).performClick();
        // The products card is read from the application's queue of started activities, not from
        // the profile activity's queue.
        String texts = show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(texts, texts.contains("Stand-in Value Private Fund"));
    }
}
