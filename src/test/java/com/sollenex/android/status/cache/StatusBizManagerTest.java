/*
 * Runs the topic screen under Robolectric against the local ProgramHost server and checks that
 * each action on a status card has an effect outside the card. The effects checked are a changed
 * server route read back over HTTP, a started activity in the shadow intent queue, or a toast. The
 * server and its two test routes are set up once per class. Each test sets the signed-in user id
 * 1001 first. The `listed` helper must run before `card`, because the screen fills its list only
 * after a deferred first refresh. The `list` and `card` helpers find views by walking the view
 * tree depth first.
 */
package com.sollenex.android.status.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.TopicDetailActivity;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.Status;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StatusBizManagerTest {

    /**
     * Starts the shared server once for the whole class. The two routes begin with bodies that
     * hold no status ids or texts, so a later `contains` check can only pass once the app's
     * request has changed what the server returns.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
        ProgramHost.server().setRoute("/test/likes", "{\"list\":\"likes\"}");
        ProgramHost.server().setRoute("/test/statuses", "{\"list\":\"statuses\"}");
    }

    /**
     * Fetches a route from the local server with a plain GET and decodes the body as UTF-8. The
     * tests use it to see, from the server side, what the app's requests did. The
     * try-with-resources block closes the stream even when reading fails.
     */
    private static String read(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets answers arrive until none is under way, within the host's bound. */
    private static void settle() throws Exception {
        // Callers run this after a tap that opens a dialog, so that
        // `ShadowDialog.getLatestDialog()` then returns the new dialog and not an earlier one.
        ProgramHost.waitUntil(ProgramHost::settled);
    }

    /**
     * Waits, within the host's bound, for the screen's deferred first refresh to list the other user's status (5001),
     * and shows its card (the list is newest first).
     */
    private static void listed(Activity shown) throws Exception {
        // The lambda returns false until the adapter holds status 5001 and its row shows the
        // expected text. `setSelection` scrolls the row into view so that it gets a bound view for
        // `card` to find.
        ProgramHost.waitUntil(() -> {
            AbsListView list = list(shown.getWindow().getDecorView());
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof Status && ((Status) list.getAdapter().getItem(i)).getStatusId() == 5001) {
                    list.setSelection(i);
                    return card(shown.getWindow().getDecorView(), "keeps its dividend") != null;
                }
            }
            return false;
        });
    }

    /**
     * Returns the first AbsListView found in a depth-first walk, or null when there is none. The
     * loop stops descending as soon as `view` is itself a list, so nested lists are never
     * searched.
     */
    private static AbsListView list(View view) {
        for (int i = 0; !(view instanceof AbsListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof AbsListView ? (AbsListView) view : null;
    }

    @Test
    public void likeAndFavouriteOnACardReachTheServer() throws Exception {
        UserInfoPreferences.setUserId(1001);
        UserInfoPreferences.setUserTypeAnonymous(false);
        // Anonymous is set to false above so the screen treats user 1001 as signed in before the
        // card actions run.
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class), 500);
        listed(shown);
        View other = card(shown.getWindow().getDecorView(), "keeps its dividend");

        other.findViewById(R.id.reward_count_view).performClick();
        // Waits until the server's likes route mentions 5001. The assert then passes the body as
        // its message, so a failure shows what the server held.
        ProgramHost.waitUntil(() -> read("/test/likes").contains("5001"));
        assertTrue(read("/test/likes"), read("/test/likes").contains("5001"));

        other.findViewById(R.id.more_action_button).performClick();
        settle();
        // This is the action sheet opened by the more button. Its favourite entry should add the
        // status text to the favourites route.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.favorite).performClick();
        ProgramHost.waitUntil(() -> read("/favorite/statuses").contains("keeps its dividend"));
        assertTrue(read("/favorite/statuses"), read("/favorite/statuses").contains("keeps its dividend"));
    }

    /** The list row (the status card) that shows the text. */
    private static View card(View view, String text) {
        // A precondition is that the matching TextView sits inside a list row. The walk up stops
        // only at a child of an AbsListView, and that child is the whole card.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            while (!(view.getParent() instanceof AbsListView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first search over the children. The first match wins, so a text shared by two rows
        // returns the earlier one in view order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = card(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void repostCommentReportAndDeleteFromCards() throws Exception {
        UserInfoPreferences.setUserId(1001);
        UserInfoPreferences.setUserTypeAnonymous(false);
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class), 500);
        listed(shown);
        View other = card(shown.getWindow().getDecorView(), "keeps its dividend");

        other.findViewById(R.id.retweet_count_view).performClick();
        // Runs the posted work on the main looper so the click's activity start is queued before
        // it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent repost = shadowOf(shown).getNextStartedActivity();
        assertEquals(PostStatusActivity.class.getName(), repost.getComponent().getClassName());
        // The default of 0 makes a missing extra fail against 5001.
        assertEquals(5001, repost.getLongExtra("extra_status_id", 0));
        // a paid question's repost hands its paid mention to the editor, which reads it back
        Status paid = GsonUtil.getGson().fromJson("{\"statusId\":5101,\"paidMention\":[{\"amount\":100,\"userId\":1002}]}", Status.class);
        // Calls repost directly on a status parsed from JSON, bypassing any card. A paid mention
        // of amount 100 must come back as 100.0 from the started intent's serializable extra.
        new StatusBizManager((BaseActivity) shown, null).repost(paid);
        assertEquals(100.0, ((PaidMention) shadowOf(shown).getNextStartedActivity().getSerializableExtra("extra_paid_mention")).getAmount(), 0);
        other.findViewById(R.id.comment_count_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StatusDetailActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // report: the reasons show, picking one reaches the server
        other.findViewById(R.id.more_action_button).performClick();
        settle();
        // Opens the reason list from the action sheet. `settle` between each tap makes sure each
        // `getLatestDialog()` call sees the dialog that tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_spam).performClick();
        settle();
        MaterialDialog reasons = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clicks the first reason row through the dialog's RecyclerView holder at adapter position
        // 0.
        reasons.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        ProgramHost.waitUntil(() -> shown.getString(R.string.post_reportspam_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown.getString(R.string.post_reportspam_success), ShadowToast.getTextOfLatestToast());

        // delete, on the user's own card (below the screen's end), after confirming
        AbsListView list = (AbsListView) other.getParent();
        int mine = 0;
        // Steps through adapter positions until it finds status 5003, skipping items that are not
        // statuses. This relies on 5003 being in the adapter.
        while (!(list.getAdapter().getItem(mine) instanceof Status) || ((Status) list.getAdapter().getItem(mine)).getStatusId() != 5003) {
            mine++;
        }
        // Builds a fresh row view through the adapter, because the row lies below the screen's end
        // and may have no attached child to click.
        list.getAdapter().getView(mine, null, list).findViewById(R.id.more_action_button).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The statuses route first holds no status text. The test then waits for the server's copy
        // to stop containing the deleted status's text.
        ProgramHost.waitUntil(() -> !read("/test/statuses").contains("My first status"));
        assertFalse(read("/test/statuses"), read("/test/statuses").contains("My first status"));
    }
}
