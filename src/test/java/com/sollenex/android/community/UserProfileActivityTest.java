/*
 * Tests the user profile screen's follow button, its column entry and its block menu against the
 * local server. profile() loads a user by id from the server and opens UserProfileActivity with
 * it. blockItem() fills the options menu into a RoboMenu to read the block entry's title, which is
 * the state the block tests check. The block test turns the block on and back off, and the
 * refused-block test replaces the server's /user/block route and restores a working definition in
 * finally.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Loads the full user from the server first, unlike the tests that pass a User holding only an
     * id.
     */
    private static Activity profile(long userId) throws Exception {
        User user = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=" + userId), User.class);
        return ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("extra_user", user), 1000);
    }

    /**
     * Checks that a followed user opened by id alone reads 已关注 and that following 1003 turns its
     * button to 已关注. It also checks that the following list opened from user 1001's profile shows
     * chart_watcher.
     */
    @Test
    public void followFromProfileShowsInMyFollowingList() throws Exception {
        PostStatusActivityTest.signIn();
        // a user the signed-in user follows, opened by id alone, shows as followed
        User followed = new User();
        followed.setUserId(1002);
        Activity reader = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("extra_user", followed), 1000);
        assertEquals("已关注", ((Button) reader.findViewById(R.id.user_profile_follow)).getText().toString());
        Activity other = profile(1003);
        assertTrue(ProgramHost.visibleTexts(other).contains("Watches the K-line"));
        Button follow = other.findViewById(R.id.user_profile_follow);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        // The label changes only after the server answers, so the test waits for it.
        ProgramHost.waitUntil(() -> "已关注".equals(follow.getText().toString()));
        assertEquals("已关注", follow.getText().toString());

        Activity mine = profile(1001);
        mine.findViewById(R.id.user_profile_following).performClick();
        Activity following = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        List<String> texts = ProgramHost.visibleTexts(following);
        assertTrue(texts.toString(), following instanceof UserFollowingActivity);
        assertTrue(texts.toString(), texts.contains("chart_watcher"));
    }

    /**
     * Checks user 1002's texts and the 主理的产品 2 line, that the column entry starts
     * OriginalColumnActivity with 1002 as extra_user_id, and that user 1003's profile hides the
     * entry as GONE.
     */
    @Test
    public void profileShowsTheColumnThatOpensAndTheFollowers() throws Exception {
        PostStatusActivityTest.signIn();
        Activity reader = profile(1002);
        List<String> texts = ProgramHost.visibleTexts(reader);
        assertTrue(texts.toString(), texts.contains("stand_in_user"));
        assertTrue(texts.toString(), texts.contains("主理的产品 2"));
        reader.findViewById(R.id.user_profile_original).performClick();
        Intent column = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OriginalColumnActivity.class.getName(), column.getComponent().getClassName());
        // 0 is the default, so a missing extra fails the comparison with 1002L.
        assertEquals(1002L, column.getLongExtra("extra_user_id", 0));
        // a user without a column shows no entry
        assertEquals(View.GONE, profile(1003).findViewById(R.id.user_profile_original).getVisibility());
    }

    /**
     * A fresh RoboMenu is filled on each call, so each title read reflects the profile's state at
     * that moment rather than a menu built earlier.
     */
    private static MenuItem blockItem(Activity profile) {
        RoboMenu menu = new RoboMenu(profile);
        profile.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_user_block);
    }

    @Test
    public void aBlockIsKeptUntilTheUserIsUnblocked() throws Exception {
        PostStatusActivityTest.signIn();
        Activity trader = profile(1004);
        assertEquals("拉黑", blockItem(trader).getTitle().toString());
        // Selecting the item opens a confirm dialog, and its positive button sends the block.
        trader.onOptionsItemSelected(blockItem(trader));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The title turns to 取消拉黑 once the block is kept.
        ProgramHost.waitUntil(() -> "取消拉黑".equals(blockItem(trader).getTitle().toString()));
        // opened anew, the profile reads the kept block
        Activity blocked = profile(1004);
        assertEquals("取消拉黑", blockItem(blocked).getTitle().toString());
        // No dialog is confirmed for the unblock; the test waits only for the title to change.
        blocked.onOptionsItemSelected(blockItem(blocked));
        ProgramHost.waitUntil(() -> "拉黑".equals(blockItem(blocked).getTitle().toString()));
        // A third fresh profile shows that the unblock was kept, so 1004 ends unblocked as it
        // began.
        assertEquals("拉黑", blockItem(profile(1004)).getTitle().toString());
    }

    @Test
    public void aRefusedBlockLeavesTheUserUnblocked() throws Exception {
        PostStatusActivityTest.signIn();
        Activity trader = profile(1003);
        // The route is replaced with a refusing answer for the length of this test, since finally
        // puts it back.
        ProgramHost.server().setRoute("/user/block", "{\"body\":{\"success\":false,\"message\":\"拉黑失败\"}}");
        try {
            trader.onOptionsItemSelected(blockItem(trader));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // No label change is expected to mark the end here, so the wait is on settled() alone.
            ProgramHost.waitUntil(ProgramHost::settled);
            // The title stays 拉黑 because the server refused the block.
            assertEquals("拉黑", blockItem(trader).getTitle().toString());
        } finally {
            // Restores a route that adds a block entry and answers success, so a failed assertion
            // above does not leave blocking refused for the other tests.
            ProgramHost.server().setRoute("/user/block", "{\"add\":\"blocks\",\"fields\":{\"user_id\":\"$me.id\","
                    + "\"block_id\":\"$param.user_id\"},\"wrap\":{\"success\":true}}");
        }
    }
}
