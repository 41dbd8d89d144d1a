/*
 * Exercises the index valuation screens from end to end against the server that ProgramHost
 * starts: the ranking home, its enhanced and smart fund tabs, an index's detail with PE and PB
 * charts, the big chart and the landscape table. Some tests replace one server route with a reply
 * that lacks data, and each restores the seeded reply in finally so that later tests see normal
 * data. Because the host runs no draw passes, the tests that depend on scrolling draw frames
 * themselves. The private finders walk the view tree depth-first to reach lists and the chart's
 * full-screen button.
 */
package com.sollenex.android.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The index valuation home lists the server's indexes with PE, PB and their valuation; a row
 * opens the index's detail, which draws its PE history with the low, middle and high lines.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexEvaluateActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void ranksThenHistory() throws Exception {
        Activity home = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), IndexEvaluateActivity.class), 1500);
        List<String> texts = ProgramHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("沪深300"));
        assertTrue(texts.toString(), texts.contains("12.34"));
        assertTrue(texts.toString(), texts.contains("1.45"));
        assertTrue(texts.toString(), texts.contains("5.12"));
        assertTrue(texts.toString(), texts.contains("估值方法说明"));   // the server's banner
        // the valuation explanation rests folded: only its strip shows above the bottom
        View desc = home.findViewById(R.id.ll_bottom_desc);
        // Folded means the panel's top equals the parent's height minus the strip's: an 800-high
        // parent and a 60-high strip put it at 740.
        assertEquals(((View) desc.getParent()).getHeight() - home.findViewById(R.id.ll_tip_expand_container).getHeight(), desc.getTop());

        // findList returns the first shown ListView in depth-first order, which on this screen is
        // the rank list.
        ListView list = findList(home.getWindow().getDecorView());
        View row = null;
        // Keeps the last visible row whose code view reads SH000300; rows without that view are
        // skipped. The row must be on screen, or row stays null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.tv_fd_code);
            if (code != null && "SH000300".contentEquals(code.getText())) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        // performClick starts the detail synchronously, so the started intent can be read at once.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EvaRankItemDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = ProgramHost.run(next, 1500);
        texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("低估:11.50"));
        assertTrue(texts.toString(), texts.contains("高估:14.10"));
        assertTrue(texts.toString(), texts.contains("成立时间 2005-04-08"));
        // the PB tab draws the index's PB history with its own lines
        detail.findViewById(R.id.tv_five).performClick();
        // The PB history arrives asynchronously, so the low line is awaited before the high line
        // is read.
        ProgramHost.waitFor(detail, "低估:1.30");
        assertTrue(ProgramHost.visibleTexts(detail).toString(), ProgramHost.visibleTexts(detail).contains("高估:1.70"));

        // full screen opens the index's big chart
        findFullscreen(detail.getWindow().getDecorView()).performClick();
        Activity big = ProgramHost.run(shadowOf(detail).getNextStartedActivity(), 1000);
        assertEquals(EvaBigChartActivity.class, big.getClass());
        texts = ProgramHost.visibleTexts(big);
        assertTrue(texts.toString(), texts.containsAll(List.of("沪深300", "SH000300", "2025-12-16")));
    }

    /** A detail recreated on its PB tab, as when the device turns, keeps that tab and draws the PB history. */
    @Test
    public void detailRecreatedOnPbTabKeepsPbHistory() throws Exception {
        // Building through a controller lets recreate run the save-and-restore cycle of a
        // configuration change.
        ActivityController<EvaRankItemDetailActivity> detail = Robolectric.buildActivity(EvaRankItemDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EvaRankItemDetailActivity.class).putExtra("extra_eva_symbol", "SH000300")).setup();
        ProgramHost.waitFor(detail.get(), "低估:11.50");
        detail.get().findViewById(R.id.tv_five).performClick();
        ProgramHost.waitFor(detail.get(), "低估:1.30");
        detail.recreate();
        // After recreate, detail.get() returns the new instance, so the checks read the restored
        // screen.
        assertTrue(ProgramHost.visibleTexts(detail.get()).toString(), ProgramHost.waitFor(detail.get(), "低估:1.30") != null);
        assertTrue(detail.get().findViewById(R.id.tv_five).isSelected());
    }

    /** A PB history answer without data still ends the chart's loading. */
    @Test
    public void pbHistoryWithoutDataEndsTheLoading() throws Exception {
        // The PB history route answers with an empty body for this test only; finally puts back
        // the seeded reply.
        ProgramHost.server().setRoute("/index_eva/pb_history/{code}", "{\"body\":{}}");
        try {
            Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), EvaRankItemDetailActivity.class)
                    .putExtra("extra_eva_symbol", "SH000300"), 1500);
            ProgramHost.waitFor(detail, "低估:11.50");
            detail.findViewById(R.id.tv_five).performClick();
            // settled() joins the condition, so the progress view is judged only after pending
            // work has run; the wait has a limit of 5000.
            ProgramHost.waitUntil(() -> ProgramHost.settled() && detail.findViewById(R.id.load_more_progress).getVisibility() == View.GONE, 5000);
            assertEquals(View.GONE, detail.findViewById(R.id.load_more_progress).getVisibility());
        } finally {
            ProgramHost.server().setRoute("/index_eva/pb_history/{code}", ProgramHost.seedRoute("/index_eva/pb_history/{code}"));
        }
    }

    /** The big chart ends its loading when its history request fails. */
    @Test
    public void bigChartEndsTheLoadingWhenHistoryFails() throws Exception {
        // Builds the rank item from JSON with only a code and a name, the parts the big chart's
        // extras carry.
        IndexEvaRankRsp.ItemsBean item = new Gson().fromJson("{\"index_code\":\"SH000300\",\"name\":\"沪深300\"}", IndexEvaRankRsp.ItemsBean.class);
        Activity big = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), EvaBigChartActivity.class)
                .putExtra("eva_detail_data_key", item).putExtra("select_year", "all").putExtra("eva_detail_chart_type", "pe"), 1000);
        // The assertion repeats the awaited condition, so a wait that runs out still fails the
        // test.
        ProgramHost.waitUntil(() -> ProgramHost.settled() && big.findViewById(R.id.load_more_progress).getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, big.findViewById(R.id.load_more_progress).getVisibility());
    }

    /** A smart title whose fund list comes empty shows its column header alone. */
    @Test
    public void smartTitleWithoutFundsShowsItsColumnHeader() throws Exception {
        // Every fund gain list answer is empty for this test, so the smart titles have no funds.
        ProgramHost.server().setRoute("/index_eva/fund_gain_list/{codes}", "{\"body\":{\"data\":{\"items\":[]}}}");
        try {
            Activity home = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), IndexEvaluateActivity.class), 1500);
            ((ViewPager) home.findViewById(R.id.index_pager)).setCurrentItem(2);
            ProgramHost.waitFor(home, "近一月");
            List<String> texts = ProgramHost.visibleTexts(home);
            assertTrue(texts.toString(), texts.containsAll(List.of("红利低波", "近一月", "近半年")));
        } finally {
            ProgramHost.server().setRoute("/index_eva/fund_gain_list/{codes}", ProgramHost.seedRoute("/index_eva/fund_gain_list/{codes}"));
        }
    }

    /** The enhanced and smart tabs list each type's funds; the smart header opens its explanation. */
    @Test
    public void enhancedAndSmartTabsListTheirFunds() throws Exception {
        Activity home = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), IndexEvaluateActivity.class), 1500);
        ViewPager pager = home.findViewById(R.id.index_pager);
        pager.setCurrentItem(1);
        ProgramHost.waitFor(home, "300增强一号");
        List<String> texts = ProgramHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("沪深300增强", "300增强一号", "+10.20%", "+1.60%")));
        // A fund that belongs to a different enhanced index must not appear in this list.
        assertTrue(texts.toString(), !texts.contains("创业板增强一号"));
        pager.setCurrentItem(2);
        ProgramHost.waitFor(home, "红利精选");
        texts = ProgramHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("红利低波", "红利精选", "+6.30%")));
        // folding the first title and opening the second shows the second title's funds
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) findList(((IndexEvaluateActivity) home).pageViews[2]);
        tapGroup(list, 0);
        tapGroup(list, 1);
        ProgramHost.waitFor(home, "基本面五十");
        texts = ProgramHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("基本面", "基本面五十", "+7.80%")));

        ProgramHost.clickText(home, home.getString(R.string.index_smart_explain));
        Intent explain = shadowOf(home).getNextStartedActivity();
        assertEquals(IndexExplainActivity.class.getName(), explain.getComponent().getClassName());
        // 1 is the type the smart header passes; 0 is only the fallback if the extra is missing.
        assertEquals(1, explain.getIntExtra("key_explain_type", 0));
    }

    /** From the market tab, a touch on an enhanced title's 更多 opens its funds' portrait table. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void enhancedShowMoreOpensPortraitTable() throws Exception {
        // Starts from the launcher, so the path through the market tab's entrance is covered too.
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ProgramHost.tap(ProgramHost.waitFor(main, "行情"));
        ProgramHost.tap(main.findViewById(R.id.entrance_item_3));
        Activity home = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 1500);
        // the tab strip and the pager end their scrolls as frames are drawn (which the device does and the test host does not)
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        View pager = home.findViewById(R.id.index_pager);
        home.getWindow().getDecorView().draw(frame);
        ProgramHost.tap(((TabPageIndicator) home.findViewById(R.id.index_tab)).getTabTextView(1));
        ProgramHost.waitUntil(() -> {
            home.getWindow().getDecorView().draw(frame);
            // The pager has reached page 1 when its scroll equals one page width.
            return pager.getScrollX() == pager.getWidth();
        });
        // pageViews[1] is the enhanced page; its show-more button starts the portrait table.
        ProgramHost.tap(((IndexEvaluateActivity) home).pageViews[1].findViewById(R.id.show_more));
        Activity table = ProgramHost.run(shadowOf(home).getNextStartedActivity(), 1500);
        assertEquals(PortraitDetailActivity.class, table.getClass());
        assertTrue(ProgramHost.visibleTexts(table).toString(), ProgramHost.waitFor(table, "300增强一号") != null);
    }

    /** The rank table's full screen shows the indexes' gains on its second tab. */
    @Test
    public void fullScreenTableShowsGains() throws Exception {
        Activity table = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), LandscapeIndexDetailActivity.class)
                .putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, 1000), 1500);
        // clickText taps the tab labelled 收益, which holds the gains.
        ProgramHost.clickText(table, "收益");
        List<String> texts = ProgramHost.visibleTexts(table);
        assertTrue(texts.toString(), texts.containsAll(List.of("创业板指", "+18.40%", "+14.70%")));
    }

    private static void tapGroup(android.widget.ExpandableListView list, int group) throws Exception {
        // The flat position counts the expanded children above a group. For example, group 1 after
        // an expanded group 0 with three children sits at flat position 4.
        int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt takes a position among the views on screen, so the first visible position is
        // subtracted. The flat position is also passed as the id.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, flat);
        // Idling the main looper runs the expand or collapse and the work it posts before the
        // caller reads the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View findFullscreen(View view) {
        // Returns the first match in depth-first order, or null when the subtree has none.
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()
                && view.getParent() instanceof com.sollenex.android.index.views.ChartView) {
            return view;
        }
        // The loop condition also checks the type, so a leaf view ends the search without a cast.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findFullscreen(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        // Hidden lists are skipped, so among several pages the list on screen is the one returned.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
