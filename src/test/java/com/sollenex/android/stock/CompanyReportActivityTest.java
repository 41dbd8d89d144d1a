/*
 * Each test opens the company report screen against the local server started once for the class,
 * waits for a known value to appear, and then checks the visible texts or the measured widths of
 * chosen cells. The first test reads the forecast page and then switches its period through a
 * popup, while the second switches to the 业绩报告 page and picks a period from that page's own
 * filter. wholeInCell holds the shared width rule: a text fits when its measured width is no more
 * than its parent cell's width minus both views' paddings.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.fragment.CompanyReportFormalFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanyReportActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** 业绩预告 counts its rows' kinds, and its cells show the date and the ranges whole; another period, picked by touch, shows its range and its column titles whole. */
    @Test
    public void forecastCountsItsRowsAndShowsWholeCells() throws Exception {
        Activity reports = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CompanyReportActivity.class), 1500);
        ProgramHost.waitFor(reports, "510.00~560.00");
        List<String> texts = ProgramHost.visibleTexts(reports);
        // Joining the texts in screen order means each summary label must be followed directly by
        // its count. For example, three visible 预增 cells and one 预减 cell require "业绩上升,3,业绩下降,1,"
        // to appear in the joined string.
        assertTrue(texts.toString(), String.join(",", texts).contains("业绩上升," + Collections.frequency(texts, "预增") + ",业绩下降," + Collections.frequency(texts, "预减") + ","));
        for (String cell : List.of("2025-12-31", "510.00~560.00", "-12.00%~-6.00%")) {
            // withText finds the view that shows the string, and the cast requires that view to be
            // a TextView.
            assertTrue(cell, wholeInCell((TextView) ProgramHost.withText(reports.getWindow().getDecorView(), cell)));
        }

        // The label can sit inside the view that takes the click, so the loop climbs from the
        // label to the nearest ancestor with a click listener before tapping.
        View periodFilter = ProgramHost.waitFor(reports, "2025年报");
        while (!periodFilter.hasOnClickListeners()) {
            periodFilter = (View) periodFilter.getParent();
        }
        ProgramHost.tap(periodFilter);
        // The period list opens in a popup window rather than in the activity's window, so the
        // period is looked up in the latest popup's content view.
        View periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ProgramHost.tap(ProgramHost.withText(periods, "2025三季报"));
        // Waiting for this range shows that the rows of the picked period have replaced the first
        // period's rows.
        TextView range = (TextView) ProgramHost.waitFor(reports, "1100.00~1160.00");
        assertTrue(wholeInCell(range));
        // the table's own column title, not the filter of the same name above it
        View table = range;
        while (ProgramHost.withText(table, "预告类型") == null) {
            table = (View) table.getParent();
        }
        TextView type = (TextView) ProgramHost.withText(table, "预告类型");
        // The title fits when its measured width is no more than its own width minus its total
        // left and right padding; the parent cell is not checked here.
        assertTrue(type.getPaint().measureText("预告类型") <= type.getWidth() - type.getTotalPaddingLeft() - type.getTotalPaddingRight());
    }

    /** The period picker of 业绩报告 lists its rows' periods, and another period shows that period's rows. */
    @Test
    public void periodPickerShowsThePickedPeriodsRows() throws Exception {
        Activity reports = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CompanyReportActivity.class), 1500);
        ProgramHost.clickText(reports, "业绩报告");
        // Several CompanyReportFormalFragment pages can exist at once, so the page is chosen by
        // its REPORT_PARAM_KEY argument being "announce". If no fragment matches, get() throws.
        View page = ((FragmentActivity) reports).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CompanyReportFormalFragment && "announce".equals(f.getArguments().getString("REPORT_PARAM_KEY")))
                .findFirst().get().getView();
        // The filter is looked up inside this fragment's view, so the click reaches this page's
        // date filter and not a view with the same id on another page.
        page.findViewById(R.id.filter_date_text).performClick();
        View periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View half = ProgramHost.withText(periods, "2025中报");
        while (!half.hasOnClickListeners()) {
            half = (View) half.getParent();
        }
        half.performClick();
        ProgramHost.waitFor(reports, "880.00");
        List<String> texts = ProgramHost.visibleTexts(reports);
        assertTrue(texts.toString(), texts.containsAll(List.of("2025中报", "2025-06-30", "880.00")));
        // 1100.00 belongs to another period, so its absence shows that the earlier rows were
        // replaced rather than kept beside the new ones.
        assertFalse(texts.toString(), texts.contains("1100.00"));
    }

    /** Whether the text view's text fits the cell that holds it. */
    private static boolean wholeInCell(TextView view) {
        // The cell is the text view's direct parent. The room left for the text subtracts the
        // cell's padding and also the text view's total padding, which includes any compound
        // drawables.
        View cell = (View) view.getParent();
        return view.getPaint().measureText(view.getText().toString()) <= cell.getWidth() - cell.getPaddingLeft()
                - cell.getPaddingRight() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
    }
}
