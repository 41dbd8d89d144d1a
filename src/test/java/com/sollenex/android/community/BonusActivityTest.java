/*
 * Opens BonusActivity for a status and its sender, with a signed-in user, against the test server,
 * and follows a grab through BonusResultActivity and ShareBonusActivity. The sender is fetched
 * from the server's user endpoint and parsed with the app's Gson into the User passed as an extra.
 * Robolectric does not launch started activities by itself, so each next screen is built from the
 * intent the previous one started. The last step reads the status's comments back from the server
 * to check that the share posted one.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void statusWithoutPacketTellsSo() throws Exception {
        PostStatusActivityTest.signIn();
        User sender = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1003"), User.class);
        // Status 5002 has no red packet on the server, so the screen answers with a dialog instead
        // of the packet.
        ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), BonusActivity.class)
                .putExtra("extra_status_id", 5002L).putExtra("extra_user", sender), 1000);
        // The message is read from the content view of the latest dialog, cast to MaterialDialog.
        assertEquals("该红包不存在", ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getContentView().getText().toString());
    }

    @Test
    public void grabbedRedPacketShowsWhatWasGot() throws Exception {
        PostStatusActivityTest.signIn();
        User sender = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1002"), User.class);
        // Status 5001 carries the packet sent by user 1002.
        Activity bonus = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), BonusActivity.class)
                .putExtra("extra_status_id", 5001L).putExtra("extra_user", sender), 1000);
        assertEquals("value_reader\n发红包啦", ((TextView) bonus.findViewById(R.id.bonus_information)).getText().toString());

        // Grabbing finishes this activity and starts the result screen, whose intent is taken
        // next.
        bonus.findViewById(R.id.bonus_click_action).performClick();
        ProgramHost.waitUntil(bonus::isFinishing);
        Activity result = Robolectric.buildActivity(BonusResultActivity.class, shadowOf(bonus).getNextStartedActivity()).setup().get();
        // The number line is only filled once the result has loaded, so its text marks the screen
        // as ready.
        ProgramHost.waitUntil(() -> ((TextView) result.findViewById(R.id.bonus_number_information)).length() > 0);
        assertEquals("抢得0.50元", ((TextView) result.findViewById(R.id.bonus_information)).getText().toString());
        assertEquals("value_reader的红包", ((TextView) result.findViewById(R.id.bonus_title)).getText().toString());

        // Advancing the clock by a second lets posted frames run, so the receivers' list can lay
        // out its rows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the packet's receivers: the user who grabbed it, with the share got
        ProgramHost.waitUntil(() -> {
            // out of touch mode the list keeps a selection, which can leave it scrolled past the
            // rows when they come after the header: scroll to the top, as a user would; it lays
            // the rows out on the next frame, which comes when the clock moves
            ((com.sollenex.android.common.widget.SNBPullToRefreshListView) result.findViewById(R.id.list))
                    .getRefreshableView().setSelection(0);
            return ProgramHost.visibleTexts(result).contains("stand_in_user");
        });
        java.util.List<String> texts = ProgramHost.visibleTexts(result);
        // One of the packet's four shares taken, namely the grab made above.
        assertEquals("已抢1/4个", ((TextView) result.findViewById(R.id.bonus_number_information)).getText().toString());
        assertTrue(texts.toString(), texts.contains("stand_in_user") && texts.contains("0.50元"));
        // The result screen starts the share screen by itself, and the share screen is built from
        // that intent.
        Activity share = Robolectric.buildActivity(com.sollenex.android.community.widget.ShareBonusActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        assertEquals("你抢到了0.50元红包", ((TextView) share.findViewById(R.id.tv_got_bonus)).getText().toString());
        // Sharing finishes the share screen; the server's comment list for status 5001 then shows
        // the posted share text.
        share.findViewById(R.id.tv_share).performClick();
        ProgramHost.waitUntil(share::isFinishing);
        assertTrue(share.isFinishing());
        // the shared comment carries the share text asked for the sender's packet
        assertTrue(PostStatusActivityTest.get("/comments/by_page.json?status_id=5001").contains("red packet of value_reader"));
    }
}
