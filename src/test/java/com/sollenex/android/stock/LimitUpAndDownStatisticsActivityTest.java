/*
 * Each test opens the rise-and-fall statistics screen by calling its start method from a plain
 * host activity and then running the recorded intent. The tests check the counts, the layout and
 * the bar labels, the entrance texts, the title arrow, drawing when values are missing, and the
 * error shown when the host cannot be reached. The tests that replace the /limit/up_and_down route
 * or the API base put the original back in a finally block, because the local server and
 * DnsManager are shared by every test.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.view.LineChartView;
import com.sollenex.chart.data.Entry2;
import com.sollenex.chart.view.SimpleBarChart;
import com.sollenex.android.dns.DnsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LimitUpAndDownStatisticsActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /**
     * The market's rise-and-fall entrance opens the statistics, which show the server's counts; the
     * bars stand as the page groups them: 跌停, the falling ranges, 平, the rising ranges, 涨停.
     */
    @Test
    public void statisticsShowTheServersCounts() throws Exception {
        // A bare Activity is enough as the caller, because start only needs a context to start the
        // intent that the shadow records.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LimitUpAndDownStatisticsActivity.start(caller);
        Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(statistics).contains("2900"));
        List<String> texts = ProgramHost.visibleTexts(statistics);
        assertTrue(texts.toString(), texts.containsAll(List.of("收盘", "2900", "1800", "56")));
        // A height above zero shows the bar chart was laid out and is not collapsed.
        assertTrue(statistics.findViewById(R.id.chartView).getHeight() > 0);
        // each count stands right under its own label, and the limit summary reads its count beside its label
        View name = statistics.findViewById(R.id.tv_up_name), count = statistics.findViewById(R.id.tv_up_number);
        // Location in the window lets two views in different parents be compared. The count's left
        // must equal the label's left, and the count's top must equal the label's top plus its
        // height. For example, a label at (40,300) that is 20 high needs its count at (40,320).
        int[] n = new int[2], c = new int[2];
        name.getLocationInWindow(n);
        count.getLocationInWindow(c);
        assertEquals(n[0] + "," + (n[1] + name.getHeight()), c[0] + "," + c[1]);
        // waitUntil's result is asserted here, so the summary text "涨停家数 56" must appear within
        // the wait.
        assertTrue(ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(statistics).contains("涨停家数 56")));
        List<String> bars = new ArrayList<>();
        // The labels are read from the chart's first data set in entry order, which is the order
        // the bars are drawn.
        for (Entry2 bar : ((SimpleBarChart) statistics.findViewById(R.id.chartView)).getData().getDataSets().get(0).getEntries()) {
            bars.add(bar.getLabel());
        }
        // The eleven labels run from 跌停 through the four falling ranges, 平 and the four rising
        // ranges to 涨停.
        assertEquals(List.of("跌停", "<-7%", "-7~-5%", "-5~-3%", "-3~0%", "平", "0~3%", "3~5%", "5~7%", ">7%", "涨停"), bars);
    }

    /** The three entrances (limit-up, limit-down, broken limit-up) read the server's top stock of each, not "--   --". */
    @Test
    public void entrancesReadEachStatusTop() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LimitUpAndDownStatisticsActivity.start(caller);
        Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
        List<TextView> values = List.of(statistics.findViewById(R.id.entrance_item_1_value),
                statistics.findViewById(R.id.entrance_item_2_value), statistics.findViewById(R.id.entrance_item_3_value));
        // "--   --", with three spaces, is the placeholder; the wait ends once no entrance shows
        // it.
        ProgramHost.waitUntil(() -> values.stream().noneMatch(value -> "--   --".contentEquals(value.getText())));
        for (TextView value : values) {
            // isShown is checked as well, so a value that is filled in but hidden still fails.
            assertTrue(ProgramHost.visibleTexts(statistics).toString(), value.isShown() && !"--   --".contentEquals(value.getText()));
        }
    }

    /** The 赚钱效应 title shows the arrow that tells its tap opens more. */
    @Test
    public void titleShowsItsArrow() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LimitUpAndDownStatisticsActivity.start(caller);
        Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
        ProgramHost.waitFor(statistics, "赚钱效应");
        // The arrow is looked up inside the title view, so an iv_arrow elsewhere on the screen
        // cannot satisfy the check.
        ImageView arrow = statistics.findViewById(R.id.title).findViewById(R.id.iv_arrow);
        // The arrow must be shown, have a drawable and have a height above zero, so an empty or
        // collapsed image fails.
        assertTrue(arrow.isShown() && arrow.getDrawable() != null && arrow.getHeight() > 0);
    }

    /** Points that carry their time but no counts or percents yet still show both charts' titles. */
    @Test
    public void pointsWithoutValuesStillShowTheCharts() throws Exception {
        try {
            Activity statistics = openOnValuelessPoints();
            // The tag 盘前 is expected exactly twice, once for each chart's title.
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(statistics).stream().filter("盘前"::equals).count() == 2);
            List<String> texts = ProgramHost.visibleTexts(statistics);
            assertEquals(texts.toString(), 2, texts.stream().filter("盘前"::equals).count());
        } finally {
            // The seed route is put back whether or not the test fails, so the tests that follow
            // see the server's usual data.
            ProgramHost.server().setRoute("/limit/up_and_down", ProgramHost.seedRoute("/limit/up_and_down"));
        }
    }

    /** Points whose counts and percents are all missing still draw both line charts, without a crash. */
    @Test
    public void linesWithOnlyMissingValuesStillDraw() throws Exception {
        try {
            Activity statistics = openOnValuelessPoints();
            List<LineChartView> charts = new ArrayList<>();
            // The charts are collected again on each poll, because they may be added or laid out
            // later. The wait ends only when exactly two have line data and a width above zero.
            ProgramHost.waitUntil(() -> {
                charts.clear();
                collectLineCharts(statistics.getWindow().getDecorView(), charts);
                return charts.size() == 2 && charts.stream().allMatch(chart -> chart.getLineData() != null && chart.getWidth() > 0);
            });
            assertEquals(2, charts.size());
            for (LineChartView chart : charts) {
                // Each chart is drawn onto a bitmap of its own size, so any exception thrown while
                // drawing lines with missing values fails the test.
                chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        } finally {
            ProgramHost.server().setRoute("/limit/up_and_down", ProgramHost.seedRoute("/limit/up_and_down"));
        }
    }

    /** Opens the screen on two points that carry their time (tag 盘前) but no counts or percents. */
    private static Activity openOnValuelessPoints() throws Exception {
        // Both items carry only a timestamp, so every count and percent the screen reads for them
        // is missing.
        ProgramHost.server().setRoute("/limit/up_and_down",
                "{\"body\":{\"tag\":\"盘前\",\"items\":[{\"timestamp\":1767576300000},{\"timestamp\":1767576360000}]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LimitUpAndDownStatisticsActivity.start(caller);
        return ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
    }

    /**
     * A LineChartView is collected without searching inside it; other view groups are searched
     * depth-first.
     */
    private static void collectLineCharts(View view, List<LineChartView> charts) {
        if (view instanceof LineChartView) {
            charts.add((LineChartView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLineCharts(((ViewGroup) view).getChildAt(i), charts);
            }
        }
    }

    /** With the host unreachable, the screen tells the app's network error, not the raw exception. */
    @Test
    public void unreachableHostShowsNetworkError() throws Exception {
        // Binding port 0 takes a free port, and closing the socket straight away leaves nothing
        // listening there, so requests to it cannot connect.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Pointing the API base at the closed port makes the screen's requests fail.
        DnsManager.getInstance().setApiBase("http://127.0.0.1:" + closed);
        try {
            LimitUpAndDownStatisticsActivity.start(caller);
            Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 3000);
            // The latest toast must equal the app's network_error string exactly, so showing an
            // exception's message would fail.
            assertEquals(statistics.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // The base is restored from the "sollenex.api.base" system property, so later tests
            // reach the local server again.
            DnsManager.getInstance().setApiBase(System.getProperty("sollenex.api.base"));
        }
    }
}
