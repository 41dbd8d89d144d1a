/*
 * Drives the first tab's public timeline against the test server: seeded rows, row alignment, a
 * pull that loads a swapped route, and a category switch that reloads. Further tests cover the
 * looping editorial banner wrapping from its last page to its first, a right swipe on the category
 * bar, and the second-version fragment in its own host. They also cover the quick-add stock tag
 * (pick, list, close, stays closed), the hot card's tags, scrolling to the end with no repeated
 * timeline ids, and a row's stock tag and feedback. Tests that change the timeline route put the
 * seed back, and the class does so again once it ends.
 */
package com.sollenex.android.publictimeline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.common.widget.SNBSearchView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.model.PublicTimeline;
import com.imbryk.viewPager.LoopViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PublicTimelineFragmentTest {

    /**
     * A timeline item with id 9100 and category 6 whose data field is itself a JSON string, which
     * is why its inner quotes are escaped twice.
     */
    private static final String LIVE_ITEM = "{\"id\":9100,\"timeline_id\":9100,\"category\":6,\"target\":\"/1003/5100\","
            + "\"data\":\"{\\\"id\\\":5100,\\\"user_id\\\":1003,\\\"user\\\":{\\\"id\\\":1003,\\\"screen_name\\\":\\\"chart_watcher\\\"},"
            + "\\\"text\\\":\\\"Live item of category six\\\",\\\"description\\\":\\\"Live item of category six\\\","
            + "\\\"created_at\\\":1765825200000,\\\"createdAt\\\":1765825200000,\\\"target\\\":\\\"/1003/5100\\\",\\\"type\\\":\\\"0\\\"}\"}";

    /**
     * Derived from LIVE_ITEM: every "9100" becomes "9200", category 6 becomes 0, the description
     * key becomes topicDesc, and both copies of the text become "Fresh item after a pull". The
     * target "/1003/5100" holds no "9100" and stays the same.
     */
    private static final String FRESH_ITEM = LIVE_ITEM.replace("9100", "9200").replace("\"category\":6", "\"category\":0")
            .replace("description", "topicDesc").replace("Live item of category six", "Fresh item after a pull");

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Puts back the seed's rule for the servers that later tests share. */
    @AfterClass
    public static void seedRoute() throws Exception {
        ProgramHost.server().setRoute("/public/timeline", ProgramHost.seedRoute("/public/timeline"));
    }

    /**
     * Matches part of a text, so a row counts as shown even inside a longer string.
     */
    private static boolean shows(Activity activity, String text) {
        return ProgramHost.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void firstTabShowsServerTimelinePullRefreshesAndSwitchingCategoryReloads() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.waitUntil(() -> shows(main, "closed above the 20-day line"));
        assertTrue(main instanceof MainActivity);
        assertTrue(ProgramHost.visibleTexts(main).toString(), shows(main, "closed above the 20-day line"));
        // the topic row's author line starts where its title does
        View title = ProgramHost.waitFor(main, "Bank dividends");
        View author = ProgramHost.waitFor(main, "value_reader · 1评论");
        int[] at = new int[2], from = new int[2];
        title.getLocationInWindow(at);
        author.getLocationInWindow(from);
        // Compares where each text starts, its left edge in the window plus its left padding, so a
        // difference in padding alone does not fail the check.
        assertEquals(at[0] + title.getPaddingLeft(), from[0] + author.getPaddingLeft());

        // a pull asks the server again and shows what is new
        ProgramHost.server().setRoute("/public/timeline", "{\"body\":{\"list\":[" + FRESH_ITEM + "],\"next_id\":-1,\"next_max_id\":-1}}");
        ((PullToRefreshBase<?>) main.findViewById(R.id.list)).setRefreshing();
        ProgramHost.waitUntil(() -> shows(main, "Fresh item after a pull"));
        assertTrue(ProgramHost.visibleTexts(main).toString(), shows(main, "Fresh item after a pull"));

        // picking the fourth category (Hong Kong) asks again for that category's timeline
        seedRoute();
        ((ViewGroup) main.findViewById(R.id.public_timeline_fixed_filter).findViewById(R.id.filter_line)).getChildAt(3).performClick();
        // Waits for the reload to finish and the list to change, and not only for the seeded text,
        // which was already on screen.
        ProgramHost.waitUntil(() -> ProgramHost.settled() && shows(main, "closed above the 20-day line") && !shows(main, "Bank dividends"));
        assertTrue(ProgramHost.visibleTexts(main).toString(), shows(main, "closed above the 20-day line"));
        assertFalse(shows(main, "Bank dividends"));
    }

    /**
     * Depth-first search for the first LoopViewPager under the view, or null when there is none.
     */
    private static LoopViewPager banner(View view) {
        if (view instanceof LoopViewPager) {
            return (LoopViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LoopViewPager found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void editorialBannerTurnsFromItsLastPageToItsFirst() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.waitUntil(() -> banner(main.getWindow().getDecorView()) != null
                && banner(main.getWindow().getDecorView()).getAdapter() != null);
        LoopViewPager pager = banner(main.getWindow().getDecorView());
        // Index of the banner adapter's last page.
        int last = pager.getAdapter().getCount() - 1;
        // Jumps without smooth scrolling, so the last page is in place at once.
        pager.setCurrentItem(last, false);
        ProgramHost.waitUntil(() -> shown(pager) != null);
        View lastPage = shown(pager);
        // the banner turns on by itself, its pages moving as frames are drawn (which the device does and the
        // test host does not): the page then shown is the first editorial's
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        ProgramHost.waitUntil(() -> {
            // Draws the whole window on every poll, since the banner's pages move only as frames
            // are drawn.
            main.getWindow().getDecorView().draw(frame);
            // Compared by identity: the page must be a different view from the last one once the
            // banner has turned.
            return shown(pager) != null && shown(pager) != lastPage;
        });
        shown(pager).performClick();
        // The page shown after the wrap must open the first editorial's url path extra.
        assertEquals("https://example.com/e/8101", shadowOf(main).getNextStartedActivity().getStringExtra("extra_url_path"));
    }

    /** The banner's page on the screen: the one whose left edge is where the pager has scrolled to. */
    private static View shown(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the child whose left edge equals the pager's scroll offset is on screen; the
            // others are off to either side.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aRightSwipeFromTheCategoryBarsLeftHalfKeepsTheMainScreen() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        // A drag of 200 to the right and 0 down, starting on the category bar's text.
        ProgramHost.drag(ProgramHost.waitFor(main, "直播"), 200, 0);
        assertFalse(main.isFinishing());
        assertTrue(ProgramHost.visibleTexts(main).contains("直播"));
    }

    @Test
    public void hostStartedSecondVersionShowsTheRowsText() throws Exception {
        // the first start signs the guest in; the next one syncs the switches (the rows' line count) for that user
        ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        // Hosts PublicTimelineFragmentV2 by itself, without MainActivity around it.
        Activity host = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                PublicTimelineFragmentV2.class), 3000);
        ProgramHost.waitUntil(() -> {
            View shown = ProgramHost.withText(host.getWindow().getDecorView(), "Bank dividends");
            // Requires the row to be shown and to have a height, so a text that is laid out but
            // not visible fails.
            return shown != null && shown.isShown() && shown.getHeight() > 0;
        });
        TextView row = (TextView) ProgramHost.withText(host.getWindow().getDecorView(), "Bank dividends");
        assertTrue(row.isShown() && row.getHeight() > 0);
    }

    /** The shown view of that id, or null. */
    private static View shown(View view, int id) {
        // Depth-first search for a shown view with that id; a hidden match is skipped and the
        // search goes on.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quickAddStockTagListsThePickedStocksTimelineAndOnceClosedStaysClosed() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        // The tag is shown only after the timeline has loaded, so the test waits for it.
        ProgramHost.waitUntil(() -> shown(main.getWindow().getDecorView(), R.id.quick_add_stock_tag) != null);
        ProgramHost.tap(shown(main.getWindow().getDecorView(), R.id.quick_add_stock_tag));
        // The pick intent is kept so its result can be handed back to the main screen below.
        Intent pick = shadowOf(main).getNextStartedActivity();
        Activity quick = ProgramHost.run(pick, 500);
        ((SNBSearchView) quick.findViewById(R.id.search_view)).getInputView().setText("平安");
        ProgramHost.tap(ProgramHost.waitFor(quick, "平安银行"));
        // Robolectric does not deliver activity results by itself, so the picker's result code and
        // intent are passed to the main screen here.
        shadowOf(main).receiveResult(pick, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        // the timeline lists what it has of the picked stock
        ProgramHost.waitUntil(() -> shows(main, "平安银行(SZ000001)"));
        assertTrue(ProgramHost.visibleTexts(main).toString(), shows(main, "平安银行(SZ000001)"));

        ProgramHost.tap(shown(main.getWindow().getDecorView(), R.id.quick_add_stock_tag_close));
        // Closing takes the tag off the screen at once.
        assertEquals(null, shown(main.getWindow().getDecorView(), R.id.quick_add_stock_tag));
        // a new start against the same server keeps it closed
        Activity again = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        // Waits for the close to reach the server and the new start to load, so the tag's absence
        // is not read early.
        ProgramHost.waitUntil(() -> ProgramHost.settled() && shows(again, "closed above the 20-day line"));
        assertEquals(null, shown(again.getWindow().getDecorView(), R.id.quick_add_stock_tag));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTagOfTheHotCardSelectsTheTimelineAndTheCardOfTheTag() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.waitUntil(() -> shows(main, "closed above the 20-day line"));
        ListView list = (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.list)).getRefreshableView();
        // the card of eight tags stands at the timeline's fifteenth row
        list.setSelectionFromTop(list.getHeaderViewsCount() + 14, 200);
        assertTrue(ProgramHost.visibleTexts(main).toString(), ProgramHost.waitFor(main, "能源") != null);
        ProgramHost.tap(ProgramHost.waitFor(main, "银行"));
        // the tag's rows come first, and the card holds the tag's items
        ProgramHost.waitUntil(() -> shows(main, "平安银行(SZ000001)"));
        assertTrue(ProgramHost.visibleTexts(main).toString(), shows(main, "平安银行(SZ000001)"));
        // Scrolls to the same position after the tag's reload, where the card now holds the tag's
        // items.
        list.setSelectionFromTop(list.getHeaderViewsCount() + 14, 200);
        ProgramHost.waitUntil(() -> shows(main, "Who pays, and how steadily"));
        assertTrue(ProgramHost.visibleTexts(main).toString(), shows(main, "Who pays, and how steadily"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draggedToItsEndTheTimelineListsEachRowOnceThenItsEndText() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.waitUntil(() -> shows(main, "closed above the 20-day line"));
        ListView list = (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.list)).getRefreshableView();
        ProgramHost.waitUntil(() -> {
            // Drags up by 300 on each poll until the end text appears, so each page the list loads
            // is reached.
            ProgramHost.drag(list, -300);
            return shows(main, "没有更多了");
        });
        // each of the server's rows once (the app's own rows, such as the hot card, carry no id)
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Keeps only rows from the server; the app's own rows carry no positive timeline id.
            if (list.getItemAtPosition(i) instanceof PublicTimeline && ((PublicTimeline) list.getItemAtPosition(i)).getTimelineId() > 0) {
                ids.add(((PublicTimeline) list.getItemAtPosition(i)).getTimelineId());
            }
        }
        // If the list and the set are the same size, no id is repeated.
        assertEquals(ids.toString(), ids.size(), new java.util.HashSet<>(ids).size());
        assertTrue(ProgramHost.visibleTexts(main).toString(), shows(main, "没有更多了"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowsStockTagOpensItsStockAndItsFeedbackTakesTheRowAway() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.waitUntil(() -> shows(main, "closed above the 20-day line"));
        ListView list = (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.list)).getRefreshableView();
        // Three rows past the headers brings the row with the stock tag into view.
        list.setSelectionFromTop(list.getHeaderViewsCount() + 3, 200);
        View row = ProgramHost.waitFor(main, "$招商银行(SH600036)$ held its line through the week.");
        // Climbs to the list's direct child, so the feedback lookup below stays inside this row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        ProgramHost.tap(ProgramHost.waitFor(main, "招商银行"));
        Activity stock = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 1000);
        assertTrue(ProgramHost.visibleTexts(stock).toString(), ProgramHost.visibleTexts(stock).contains("招商银行"));

        // The feedback control has a different id in different row layouts, so whichever one is
        // shown is used.
        View close = shown(row, R.id.feedback) != null ? shown(row, R.id.feedback) : shown(row, R.id.topic_short_footer_feedback);
        ProgramHost.tap(close);
        // Feedback opens a screen of reasons, and picking one takes the row away.
        Activity reasons = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 500);
        ProgramHost.tap(ProgramHost.waitFor(reasons, "不感兴趣"));
        ProgramHost.waitUntil(() -> !shows(main, "held its line through the week"));
        assertFalse(shows(main, "held its line through the week"));
    }
}
