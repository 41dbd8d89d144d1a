/*
 * Drives the friend picker for starting a chat, first end to end and then through
 * UserAlphabetAdapter alone. The end-to-end test signs in user 1001, follows user 1004 from a
 * profile and opens the picker from the main screen's message icon. It delays the followed-users
 * route so a search typed early must still filter the late answer, then checks letters, filtering
 * and that a row opens a chat. The adapter tests check that a search runs off the main thread and
 * only changes the count once its posted result runs, that clearing restores headers, and that a
 * new user list is what the next search reads.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sollenex.android.trade.fragment.SimulateFragmentTest.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.message.adapter.UserAlphabetAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    /**
     * Runs once before any test in the class; every test here reads from the server ProgramHost
     * starts.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void followedUsersShowUnderTheirLetterSearchFiltersAndARowOpensTheChat() throws Exception {
        // Signs in as non-anonymous user 1001, so the follow and the followed-users request below
        // are made for that user.
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);
        // quiet_trader follows the user; following back from the profile makes them friends
        User trader = new User();
        // The profile screen only needs the user's id from this extra.
        trader.setUserId(1004);
        Activity profile = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("extra_user", trader), 1000);
        ProgramHost.tap(profile.findViewById(R.id.user_profile_follow));
        // Drops the activities queued so far, so the getNextStartedActivity call below returns the
        // picker started from the message screen and nothing left over from the profile.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // 首页's message icon, then 发起聊天: value_reader, followed in the seed, is listed too
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.tap(main.findViewById(R.id.action_message));
        // the followed users answer late: the filter typed before their answer keeps only its users
        String following = ProgramHost.seedRoute("/user/following_users");
        ProgramHost.server().setRoute("/user/following_users", "{\"delay_ms\":2000," + following.substring(1));
        ProgramHost.tap(next().findViewById(R.id.action_more));
        // Builds the picker from the intent that was actually started, so it gets the same extras
        // the message screen passed.
        Activity select = Robolectric.buildActivity(SelectTalkActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) select.findViewById(R.id.search_edit)).setText("value");
        ProgramHost.waitFor(select, "value_reader");
        // Waits for the late answer to be handled before putting the undelayed seed route back for
        // the steps and tests that follow.
        ProgramHost.waitUntil(ProgramHost::settled);
        ProgramHost.server().setRoute("/user/following_users", following);
        // quiet_trader arrives only in the late answer and does not contain "value", so showing it
        // would mean the late answer replaced the filtered list.
        assertFalse(ProgramHost.visibleTexts(select).toString(), ProgramHost.visibleTexts(select).contains("quiet_trader"));

        ((EditText) select.findViewById(R.id.search_edit)).setText("");
        // Lets the filter's result, posted to the main thread, run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = ProgramHost.visibleTexts(select);
        // The letters Q and V are the section headers shown over each name once the search is
        // cleared.
        assertTrue(texts.toString(), texts.containsAll(List.of("quiet_trader", "Q", "value_reader", "V")));

        ((EditText) select.findViewById(R.id.search_edit)).setText("zzz");
        shadowOf(Looper.getMainLooper()).idle();
        // "zzz" matches no user, so even value_reader must be gone.
        assertFalse(ProgramHost.visibleTexts(select).contains("value_reader"));
        ((EditText) select.findViewById(R.id.search_edit)).setText("value");
        shadowOf(Looper.getMainLooper()).idle();

        // the row opens a chat with that friend
        ProgramHost.tap(ProgramHost.waitFor(select, "value_reader"));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started chat's Talk extra must carry 1002, the id the test expects for the tapped
        // friend.
        assertEquals(1002L, ((Talk) chat.getParcelableExtra("talk")).getId());
    }

    /** A search filters off the list's thread; the list sees the filtered users only when it is told of them. */
    @Test
    public void searchChangesTheListOnlyWhenTheListIsTold() throws Exception {
        List<User> users = new ArrayList<>();
        for (String name : new String[]{"value_reader", "quiet_trader", "chart_watcher"}) {
            User user = new User();
            user.setScreenName(name);
            users.add(user);
        }
        // Three users, so the unfiltered count is 3 and a "value" search leaves 1.
        UserAlphabetAdapter adapter = new UserAlphabetAdapter(RuntimeEnvironment.getApplication(), null, null, users);
        // Clears anything the constructor posted, so the next time the looper is busy it is from
        // the filter's posted result.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.filterUsers("value");
        // Polls every 20 ms until the main looper has a task waiting (isIdle turns false) or
        // ProgramHost.BOUND milliseconds pass.
        long end = System.currentTimeMillis() + ProgramHost.BOUND;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // the filter has handed its result to the main thread, which has not yet run it
        assertEquals(3, adapter.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the posted result runs, only value_reader is left.
        assertEquals(1, adapter.getCount());
    }

    /**
     * Builds users that carry only a screen name, which is all the adapter's filter and letters
     * read here.
     */
    private static List<User> named(String... names) {
        List<User> users = new ArrayList<>();
        for (String name : names) {
            User user = new User();
            user.setScreenName(name);
            users.add(user);
        }
        return users;
    }

    /** A search cleared shows the whole list again under its letters. */
    @Test
    public void aClearedSearchShowsTheLettersAgain() throws Exception {
        UserAlphabetAdapter adapter = new UserAlphabetAdapter(RuntimeEnvironment.getApplication(), null, null,
                named("value_reader", "quiet_trader", "chart_watcher"));
        adapter.filterUsers("value");
        // Waits for the "value" search to take effect before clearing it.
        ProgramHost.waitUntil(() -> adapter.getCount() == 1);
        adapter.filterUsers("");
        // Waits for the empty keyword to be in place before counting, so the count of 3 is read
        // after the cleared search.
        ProgramHost.waitUntil(() -> "".equals(adapter.getSearchKeyword()));
        assertEquals(3, adapter.getCount());
        // The first header must be visible again after the search is cleared.
        View header = adapter.getHeaderView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    /** Users set after a search are the ones the next search looks through. */
    @Test
    public void aSearchAfterNewUsersLooksThroughTheNewUsers() throws Exception {
        UserAlphabetAdapter adapter = new UserAlphabetAdapter(RuntimeEnvironment.getApplication(), null, null,
                named("value_reader", "quiet_trader"));
        adapter.filterUsers("value");
        ProgramHost.waitUntil(() -> adapter.getCount() == 1);
        // Two of the new names contain "value".
        adapter.setUsers(named("value_reader", "quiet_trader", "value_hunter"));
        adapter.filterUsers("value");
        // A count of 2 shows the search read the new list; the old list would give 1.
        ProgramHost.waitUntil(() -> adapter.getCount() == 2);
        assertEquals(2, adapter.getCount());
    }
}
