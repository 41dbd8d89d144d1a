/*
 * The tests start the app from its launcher intent, switch the main tab host to tab 1 to show the
 * watch list, and find its shown full-screen button. From there they check the landscape table's
 * rows, the quotes handed to it in its intent, and a year sort carried back to the list after the
 * table stops. stand changes what the shared local server answers for the watch-list quote path by
 * requesting a URL. One test does this and resets it in a finally block, so later tests see the
 * two-symbol list again.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.StockQuote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalPortfolioItemActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The watch-list's full-screen button opens the landscape table with the watched stocks and their changes. */
    @Test
    public void fullScreenButtonShowsTheWatchListTable() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).contains("浦发银行"));
        // shown returns null when no button is shown, so this call would then throw rather than
        // click.
        shown(main.getWindow().getDecorView()).performClick();
        // The started intent is only recorded, so the table activity is built from it by hand.
        Activity table = Robolectric.buildActivity(HorizontalPortfolioItemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(table).containsAll(List.of("浦发银行", "腾讯控股", "10.12", "+1.20%", "+1.12%")));
        List<String> texts = ProgramHost.visibleTexts(table);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "腾讯控股", "10.12", "+1.20%", "+1.12%")));
    }

    /** A watch list of 51 stocks is quoted in two requests; the full-screen button hands the table the quotes of both. */
    @Test
    public void fullScreenButtonHandsTheQuotesOfEveryRequest() throws Exception {
        // The list holds SH600000 plus 49 more symbols. i=1..25 gives SH601001..SH601025 and
        // i=26..49 gives SH602026..SH602049, so adding 00700 makes 51.
        StringBuilder symbols = new StringBuilder("SH600000");
        for (int i = 1; i <= 49; i++) {
            symbols.append(i <= 25 ? String.format(",SH6010%02d", i) : String.format(",SH6020%02d", i));
        }
        // The body is read and thrown away, so the test relies on the request itself to
        // reconfigure the server before the app starts.
        stand("/portfolio/stocks_update?pid=-1&category=1&symbols=" + symbols + ",00700");
        try {
            Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
            ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            // Waiting for settled as well as the first name keeps the tap from happening before
            // both quote requests have finished.
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).contains("浦发银行") && ProgramHost.settled());
            ProgramHost.tap(shown(main.getWindow().getDecorView()));
            // The quotes travel to the table as a parcelable list under "StockQuotes" in the
            // started intent's extras.
            ArrayList<StockQuote> handed = shadowOf(main).getNextStartedActivity().getExtras().getParcelableArrayList("StockQuotes");
            assertEquals(27, handed.size());
        } finally {
            // Resetting in finally keeps a failed assertion from leaving the 51-symbol list for
            // the other tests on the shared server.
            stand("/portfolio/stocks_update?pid=-1&category=1&symbols=SH600000,00700");
        }
    }

    /** The year column sorted in the full-screen table carries back to the watch list, whose rows then show and order by the year change. */
    @Test
    public void yearSortCarriesBackToTheWatchList() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).contains("浦发银行"));
        ProgramHost.tap(shown(main.getWindow().getDecorView()));
        ActivityController<HorizontalPortfolioItemActivity> table = Robolectric.buildActivity(HorizontalPortfolioItemActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(table.get()).contains("+25.00%"));
        View year = table.get().findViewById(R.id.item11_ll);
        // Dragging from the price cell by minus the year header's left offset scrolls the table
        // sideways by that amount, so the header is shown before it is tapped.
        ProgramHost.drag(ProgramHost.waitFor(table.get(), "10.12"), -year.getLeft(), 0);
        ProgramHost.tap(year);
        // The table is paused and stopped but not destroyed, and the sort is expected to reach the
        // watch list at that point.
        table.pause().stop();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(main).contains("+25.00%"));
        List<String> texts = ProgramHost.visibleTexts(main);
        // "+8.50%" is a year change, and the second watched name coming before the first shows the
        // list is now ordered by the year column.
        assertTrue(texts.toString(), texts.contains("+8.50%") && texts.indexOf("腾讯控股") < texts.indexOf("浦发银行"));
    }

    private static void stand(String path) throws Exception {
        // The port comes from the running server. try-with-resources closes the stream even if
        // reading fails.
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + path).openStream()) {
            in.readAllBytes();
        }
    }

    /** The shown full-screen button of the watch-list's current group page. */
    private static View shown(View view) {
        // Each group page can carry its own button, so the search requires isShown as well as the
        // id and returns the first match in depth-first order.
        if (view.getId() == R.id.portfolio_turn_to_fullscreen && view.isShown()) {
            return view;
        }
        // The loop condition checks the view type on every pass, so a view that is not a ViewGroup
        // ends the loop at once and the method returns null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = shown(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
