/*
 * Drives the calendar that WinnerslistActivity opens from its calendar icon, against the server
 * that ProgramHost starts once per class. One test picks a day a month back and checks that the
 * activity's date text takes it and that the calendar closes. The other installs a
 * CalendarFragment directly, with a selected date thirteen months before the latest one, and
 * checks which month it opens on. Expected titles are built from a Calendar in the year and
 * two-digit month format that the title shows.
 */
package com.sollenex.android.common.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.winnerslist.WinnerslistActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aDayPickedInThePreviousMonthBecomesTheListsDate() throws Exception {
        WinnerslistActivity winners = Robolectric.buildActivity(WinnerslistActivity.class).setup().get();
        TextView date = winners.findViewById(R.id.tv_calendar);
        // The click is only useful once the activity has set its date text and attached the icon's
        // listener.
        ProgramHost.waitUntil(() -> date.getText().length() > 0 && winners.findViewById(R.id.iv_calendar).hasOnClickListeners());
        winners.findViewById(R.id.iv_calendar).performClick();
        // idle runs the main looper's pending tasks, so the opened calendar's views exist before
        // findViewById looks for them.
        shadowOf(Looper.getMainLooper()).idle();

        // The calendar opens at the month of the list's date.
        String shown = date.getText().toString();
        Calendar month = Calendar.getInstance();
        month.clear();
        // The date text is read as year-month-day: characters 0 to 4 are the year and 5 to 7 the
        // month. Calendar counts months from 0, hence the -1, so "03" becomes index 2. The day is
        // set to 1 because only the month matters.
        month.set(Integer.parseInt(shown.substring(0, 4)), Integer.parseInt(shown.substring(5, 7)) - 1, 1);
        TextView title = winners.findViewById(R.id.tv_calander_time);
        assertEquals(String.format("%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), title.getText().toString());
        // The left arrow pages the calendar back one month.
        winners.findViewById(R.id.iv_calendar_left).performClick();
        ViewPager pager = winners.findViewById(R.id.vp_calendar);
        // Moving the clock lets the posted paging work run. computeScroll then settles the pager,
        // so its current page's left edge matches getScrollX, which firstEnabledDay relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        // Mirrors the arrow in the expected month; add carries across the year, so month index 0
        // becomes index 11 of the year before.
        month.add(Calendar.MONTH, -1);
        assertEquals(String.format("%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), title.getText().toString());

        TextView day = firstEnabledDay(pager);
        day.performClick();
        // The expected text pads both month and day to two digits, so month index 1 and day "7"
        // give "-02-07" after the year.
        String picked = String.format("%d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1,
                Integer.parseInt(day.getText().toString()));
        assertEquals(picked, date.getText().toString());
        // A null lookup means the pager has left the view tree, which is to say the calendar
        // closed after the pick.
        assertNull(winners.findViewById(R.id.vp_calendar));
    }

    @Test
    public void aDateThirteenMonthsBackOpensTheLatestMonth() throws Exception {
        WinnerslistActivity winners = Robolectric.buildActivity(WinnerslistActivity.class).setup().get();
        Calendar latest = Calendar.getInstance();
        // clear zeroes every field first, so the fixed latest date carries no time of day from the
        // current clock.
        latest.clear();
        latest.set(2020, Calendar.MARCH, 16);
        Calendar selected = (Calendar) latest.clone();
        // Going back thirteen months moves more than a year before latest. The assertion expects
        // the fragment to open on latest's month rather than on the selected one.
        selected.add(Calendar.MONTH, -13);
        winners.getSupportFragmentManager().beginTransaction().replace(R.id.fl_calendar,
                CalendarFragment.newInstance(latest.getTimeInMillis(), selected.getTimeInMillis(), null)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = winners.findViewById(R.id.tv_calander_time);
        assertEquals("2020年03月", title.getText().toString());
    }

    /** The first day that can be picked on the pager's current page. */
    private static TextView firstEnabledDay(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager keeps neighbouring pages as children as well. Only the page whose left
            // edge equals the pager's scroll offset is the one on screen.
            if (page.getLeft() == pager.getScrollX()) {
                GridView grid = page.findViewById(R.id.gv_calendar);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    TextView text = ((ViewGroup) grid.getChildAt(j)).findViewById(R.id.tv_calander_text);
                    // Days that are disabled or have no click listener are skipped, so the
                    // returned view is one a user could pick.
                    if (text.isEnabled() && text.hasOnClickListeners()) {
                        return text;
                    }
                }
            }
        }
        // Reached when the on-screen page has no day that can be picked.
        throw new AssertionError("no day to pick");
    }
}
