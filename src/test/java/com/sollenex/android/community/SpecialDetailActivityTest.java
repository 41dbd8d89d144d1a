/*
 * Drives SpecialDetailActivity for topics 8001 and 8002 against the test server. It covers the
 * section rows for a stock, a user and a cube, follow taps that must survive a reopen, and the
 * cube card opening the cube page. It also covers the title over statuses, shown only when
 * sections are present, the text for a topic with no statuses, and a failed detail load that shows
 * a retry text. Tests that change a server route restore the seeded reply in finally, so later
 * tests see the usual data.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecialDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * Reads the text of a row's child view by id, and throws ClassCastException if that view is
     * not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedStockUserAndCubeFollowedFromTheirRowsStayFollowed() throws Exception {
        PostStatusActivityTest.signIn();
        // as the featured list opens a special
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class).putExtra("topic_id", 8001L);
        ViewGroup sections = ProgramHost.run(open, 1500).findViewById(R.id.special_sections);
        // Sections are read by position: 0 is the stock row, 1 the user row and 2 the cube card,
        // which uses different ids (title, follow) from the other two.
        View stock = sections.getChildAt(0);
        View user = sections.getChildAt(1);
        assertEquals("平安银行（SZ000001）", text(stock, R.id.special_item_name));
        assertEquals("@chart_watcher", text(user, R.id.special_item_name));
        assertEquals("Steady Growth", text(sections.getChildAt(2), R.id.title));
        // Before any tap, the cube card's follow image comes from button_icon_add; the reopened
        // page below expects button_icon_checked.
        assertEquals(R.drawable.button_icon_add, followIcon(sections.getChildAt(2)));

        stock.findViewById(R.id.special_item_follow).performClick();
        user.findViewById(R.id.special_item_follow).performClick();
        sections.getChildAt(2).findViewById(R.id.follow).performClick();
        // The cube card has no text to poll, so besides both rows' texts the wait also needs
        // ProgramHost.settled before the page is reopened.
        ProgramHost.waitUntil(() -> "已关注".equals(text(stock, R.id.special_item_follow)) && "已关注".equals(text(user, R.id.special_item_follow))
                && ProgramHost.settled());
        assertEquals("已关注", text(stock, R.id.special_item_follow));
        assertEquals("已关注", text(user, R.id.special_item_follow));
        // opened again, the page shows what the server kept
        ViewGroup again = ProgramHost.run(open, 1500).findViewById(R.id.special_sections);
        assertEquals("已关注", text(again.getChildAt(0), R.id.special_item_follow));
        assertEquals("已关注", text(again.getChildAt(1), R.id.special_item_follow));
        // Checking the icon on the rebuilt card shows that the cube follow was kept, not just
        // redrawn on the old card.
        assertEquals(R.drawable.button_icon_checked, followIcon(again.getChildAt(2)));
    }

    @Test
    public void pickedCubesCardOpensTheCube() throws Exception {
        Activity special = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                .putExtra("topic_id", 8001L), 1500);
        ((ViewGroup) special.findViewById(R.id.special_sections)).getChildAt(2).findViewById(R.id.cube_item_container).performClick();
        // The click only records an intent; the activity built from it must show Steady Growth,
        // the same title the card showed.
        Activity cube = ProgramHost.run(shadowOf(special).getNextStartedActivity(), 1500);
        assertTrue(ProgramHost.visibleTexts(cube).toString(), ProgramHost.visibleTexts(cube).contains("Steady Growth"));
    }

    /**
     * Returns the drawable resource that the card's follow ImageView was created from, read
     * through its Robolectric shadow, so the icon state can be compared by resource id.
     */
    private static int followIcon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.follow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusesAlongsideSectionsGetTheirTitle() throws Exception {
        Activity special = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                .putExtra("topic_id", 8001L), 1500);
        List<String> texts = ProgramHost.visibleTexts(special);
        // Topic 8001 has sections as well as statuses, so the statuses title is expected among the
        // visible texts.
        assertTrue(texts.toString(), texts.contains("相关帖子"));
        // statuses alone need no title
        Activity alone = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                .putExtra("topic_id", 8002L), 1500);
        // For topic 8002 the title view is checked for GONE, rather than for absence from the text
        // list.
        assertEquals(View.GONE, alone.findViewById(R.id.special_statuses_title).getVisibility());
    }

    @Test
    public void topicWithoutStatusesSaysSo() throws Exception {
        // Replaces the statuses route with an empty first page and max_page 0, so the page has no
        // statuses to list.
        ProgramHost.server().setRoute("/special/statuses", "{\"body\":{\"list\":[],\"page\":1,\"max_page\":0}}");
        try {
            Activity special = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                    .putExtra("topic_id", 8002L), 1500);
            assertTrue(ProgramHost.visibleTexts(special).contains("还没有帖子"));
        } finally {
            // Restoring the route in finally keeps a failed assertion from leaving the empty route
            // in place for other tests.
            ProgramHost.server().setRoute("/special/statuses", ProgramHost.seedRoute("/special/statuses"));
        }
    }

    @Test
    public void failedDetailShowsATextThatRetries() throws Exception {
        // The detail route answers with an error object and status 500 instead of the detail.
        ProgramHost.server().setRoute("/special/detail", "{\"error\":{\"code\":500,\"description\":\"down\"},\"status\":500}");
        Activity special;
        try {
            special = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                    .putExtra("topic_id", 8002L), 1500);
        } finally {
            // The route is restored as soon as the page is built and before the retry, so the tap
            // below loads the seeded detail.
            ProgramHost.server().setRoute("/special/detail", ProgramHost.seedRoute("/special/detail"));
        }
        TextView state = special.findViewById(R.id.special_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("网络不给力，点击重试", state.getText().toString());

        // Tapping the state text reloads the page; waitFor holds until the seeded detail's text
        // appears, and after that the state view must be hidden.
        state.performClick();
        ProgramHost.waitFor(special, "Platforms listed in Hong Kong");
        assertEquals(View.GONE, state.getVisibility());
        assertTrue(ProgramHost.visibleTexts(special).contains("Platforms listed in Hong Kong"));
    }
}
