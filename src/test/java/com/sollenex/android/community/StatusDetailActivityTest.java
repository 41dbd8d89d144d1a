/*
 * Exercises StatusDetailActivity against the test server for statuses 5001, 5002 and 5004, and for
 * one status the test posts itself. It covers the status with its comments and likers, the comment
 * order, the link to the author's column and the followed-stock label. It also covers actions
 * whose results are checked by reopening the page from the same intent or by querying the server.
 * Tests that write to the server sign in first. The owner test walks through push, pin, comment
 * settings, promotion and delete in that order, ending with delete because delete finishes the
 * page.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Comment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void showsStatusWithItsComments() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1500);

        List<String> texts = ProgramHost.visibleTexts(shown);
        assertTrue(texts.toString(), shown instanceof StatusDetailActivity);
        assertTrue(texts.toString(), texts.contains("value_reader"));
        assertTrue(texts.toString(), texts.contains("Bank dividends"));
        // The body and comment are matched inside the joined text list rather than as whole
        // entries, so they may be parts of longer texts.
        assertTrue(texts.toString(), texts.toString().contains("keeps its dividend"));
        assertTrue(texts.toString(), texts.toString().contains("The ratio has been steady for years."));
        // those who liked the status
        assertTrue(texts.toString(), texts.toString().contains("value_reader、chart_watcher 等"));
        // the bar's title, as its up arrow, is drawn dark on the white bar
        assertTrue(Color.luminance(((TextView) ProgramHost.waitFor(shown, "正文")).getCurrentTextColor()) < 0.5f);
    }

    @Test
    public void commentsComeInTheSavedOrder() throws Exception {
        // The expected ids are the seeded comments in the page's order; seededComments filters out
        // all other list rows.
        Intent status = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", 5002L);
        // by likes (the default)
        assertEquals(List.of(7005L, 7002L, 7006L, 7003L), seededComments(ProgramHost.run(status, 1000)));
    }

    /** The ids of the seed's comments that the status page lists, in its order. */
    private static List<Long> seededComments(Activity shown) {
        ListView list = shown.findViewById(R.id.status_detail_list);
        List<Long> ids = new ArrayList<>();
        // getCount walks every adapter item, including rows that are not on screen.
        for (int i = 0; i < list.getCount(); i++) {
            // Only Comment items with ids below 8000 are kept, so other row types and comments
            // with higher ids are skipped.
            if (list.getItemAtPosition(i) instanceof Comment && ((Comment) list.getItemAtPosition(i)).getId() < 8000) {
                ids.add(((Comment) list.getItemAtPosition(i)).getId());
            }
        }
        return ids;
    }

    @Test
    public void authorsColumnOpensFromTheStatus() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1500);

        // clickText taps the view showing this text; the started intent is read rather than
        // launched, and must name the column of user 1002.
        ProgramHost.clickText(shown, "原创专栏：Annual Report Notes");
        Intent column = shadowOf(shown).getNextStartedActivity();
        assertEquals(OriginalColumnActivity.class.getName(), column.getComponent().getClassName());
        assertEquals(1002L, column.getLongExtra("extra_user_id", 0));
    }

    @Test
    public void statusFromAStockPageTellsWhetherTheStockIsFollowed() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5002L).putExtra("extra_be_from_stock", "00700"), 1500);

        // The stock code passed in extra_be_from_stock, 00700, must come back in the label shown
        // on the page.
        assertTrue(ProgramHost.visibleTexts(shown).contains("00700 已加自选"));
    }

    @Test
    public void favouriteFromTheActionMenuIsHeldAsMine() throws Exception {
        PostStatusActivityTest.signIn();
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5002L), 1000);
        // The result arrives as a toast, which is polled for rather than read at once.
        shadowOf(shown).clickMenuItem(R.id.menu_status_favorite);
        ProgramHost.waitUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // opened again, the status offers to take the favourite back
        Activity again = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5002L), 1000);
        // The menu is filled by calling onCreateOptionsMenu on a RoboMenu directly; the favourite
        // item must then carry the cancel_favorite title.
        RoboMenu options = new RoboMenu(again);
        again.onCreateOptionsMenu(options);
        assertEquals(again.getString(R.string.cancel_favorite), options.findItem(R.id.menu_status_favorite).getTitle());
    }

    @Test
    public void aLikeIsCountedWhenTheStatusIsOpenedAgain() throws Exception {
        PostStatusActivityTest.signIn();
        Intent status = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", 5002L);
        Activity shown = ProgramHost.run(status, 1000);
        shown.findViewById(R.id.bottom_menu_like_status).performClick();
        // The like raises the count to 3 here, and the tap on the reopened page brings it back to
        // 2, so the test leaves the shared server's like state as it found it.
        ProgramHost.waitUntil(() -> "3".equals(((TextView) shown.findViewById(R.id.bottom_menu_like_count)).getText().toString()));

        Activity again = ProgramHost.run(status, 1000);
        assertEquals("3", ((TextView) again.findViewById(R.id.bottom_menu_like_count)).getText().toString());
        again.findViewById(R.id.bottom_menu_like_status).performClick();
        ProgramHost.waitUntil(() -> "2".equals(((TextView) again.findViewById(R.id.bottom_menu_like_count)).getText().toString()));
        // A third page is built only to read the count, which shows that the unlike was kept too.
        assertEquals("2", ((TextView) ProgramHost.run(status, 1000).findViewById(R.id.bottom_menu_like_count)).getText().toString());
    }

    @Test
    public void aRepostIsCountedWhenTheStatusIsOpenedAgain() throws Exception {
        PostStatusActivityTest.signIn();
        Intent status = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", 5004L);
        Activity shown = ProgramHost.run(status, 1000);
        ProgramHost.tap(shown.findViewById(R.id.bottom_menu_retweet_status));
        // The retweet button records an intent for the repost editor, and the editor is built from
        // that intent.
        Activity repost = ProgramHost.run(shadowOf(shown).getNextStartedActivity(), 500);
        ((TextView) repost.findViewById(R.id.status_edit)).append("Worth a read");
        ProgramHost.tap(repost.findViewById(R.id.tv_action_send));
        // The editor finishing marks the send as done before the status is reopened.
        ProgramHost.waitUntil(repost::isFinishing);

        TextView count = ProgramHost.run(status, 1000).findViewById(R.id.bottom_menu_retweet_count);
        // The count on the new page is waited for rather than read once.
        ProgramHost.waitUntil(() -> "1".contentEquals(count.getText()));
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void ownersActionMenuReachesTheServer() throws Exception {
        PostStatusActivityTest.signIn();
        // Posts a status through a GET to the server and takes its id from the JSON reply, so the
        // page opens on a status the signed-in user posted.
        long id = new JsonParser().parse(PostStatusActivityTest.get("/status/post.json?text=Soon+gone"))
                .getAsJsonObject().get("id").getAsLong();
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", id), 1000);
        ShadowActivity menu = shadowOf(shown);
        RoboMenu options = new RoboMenu(shown);
        shown.onCreateOptionsMenu(options);
        // The delete item's title shows that the owner's menu was built before any item is
        // clicked.
        assertEquals("删除", options.findItem(R.id.menu_status_delete).getTitle());

        // Each action's toast is waited for before the next click, so no check reads an older
        // toast.
        menu.clickMenuItem(R.id.menu_status_push);
        ProgramHost.waitUntil(() -> "已推送给粉丝".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已推送给粉丝", ShadowToast.getTextOfLatestToast());
        menu.clickMenuItem(R.id.menu_status_pin);
        ProgramHost.waitUntil(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());

        // The comment setting is picked from a MaterialDialog list, and the wait also needs the
        // view at position 2 to exist before it can be clicked.
        menu.clickMenuItem(R.id.menu_status_comment_config);
        ProgramHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(2) != null);
        RecyclerView entries = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        entries.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Picking position 2 must store the value 3 for this status, read back from the server's
        // comment config.
        ProgramHost.waitUntil(() -> PostStatusActivityTest.get("/comment/config.json?status_id=" + id).contains("\"value\":\"3\""));
        assertTrue(PostStatusActivityTest.get("/comment/config.json?status_id=" + id).contains("\"value\":\"3\""));

        menu.clickMenuItem(R.id.menu_status_promote);
        // The promote item records an intent for a promotion screen, and the outcome of its
        // confirm is read from promotion_state.
        Activity promotion = ProgramHost.run(menu.getNextStartedActivity(), 200);
        promotion.findViewById(R.id.promotion_confirm).performClick();
        ProgramHost.waitUntil(() -> "推广成功".equals(((TextView) promotion.findViewById(R.id.promotion_state)).getText().toString()));
        assertEquals("推广成功", ((TextView) promotion.findViewById(R.id.promotion_state)).getText().toString());

        // Delete runs last because it finishes the page, and afterwards the status list for
        // user_id 1001 must no longer hold the posted text.
        menu.clickMenuItem(R.id.menu_status_delete);
        ProgramHost.waitUntil(shown::isFinishing);
        assertTrue(shown.isFinishing());
        assertFalse(PostStatusActivityTest.get("/statuses.json?user_id=1001").contains("Soon gone"));
    }
}
