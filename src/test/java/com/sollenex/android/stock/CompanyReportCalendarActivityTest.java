package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanyReportCalendarActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The market's report-calendar entrance shows the server's coming disclosures with the days left and the report's period. */
    @Test
    public void calendarShowsComingDisclosures() throws Exception {
        Activity calendar = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CompanyReportCalendarActivity.class), 500);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(calendar).containsAll(List.of("浦发银行", "SH600000", "3", "2025年报")));
        List<String> texts = ProgramHost.visibleTexts(calendar);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "SH600000", "3", "2025年报")));
    }

    /** Tapping the first column's header (全部) opens the exchange filter popup under it; an empty exchange shows the empty view in the rows' place. */
    @Test
    public void allHeaderOpensExchangePopup() throws Exception {
        Activity calendar = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CompanyReportCalendarActivity.class), 500);
        ProgramHost.tap(ProgramHost.waitFor(calendar, "全部"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertTrue(ProgramHost.withText(popup.getContentView(), "创业板") != null);
        // an exchange with no disclosures leaves no row, and tells so under the column titles
        ProgramHost.tap(ProgramHost.withText(popup.getContentView(), "创业板"));
        View empty = ProgramHost.waitFor(calendar, "暂无数据");
        int[] title = new int[2];
        int[] at = new int[2];
        ProgramHost.withText(calendar.getWindow().getDecorView(), "剩余天数").getLocationInWindow(title);
        empty.getLocationInWindow(at);
        assertTrue(ProgramHost.visibleTexts(calendar).toString(), at[1] > title[1] && !ProgramHost.visibleTexts(calendar).contains("浦发银行"));
    }

    /** The column titles show whole at 320 px: each text, with its sort arrow, fits its column. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void columnTitlesFitTheirColumns() throws Exception {
        Activity calendar = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CompanyReportCalendarActivity.class), 500);
        for (String title : List.of("剩余天数", "预披露日期", "报告期")) {
            TextView header = (TextView) ProgramHost.waitFor(calendar, title);
            assertTrue(title, header.getPaint().measureText(title) + header.getCompoundPaddingLeft() + header.getCompoundPaddingRight() <= header.getWidth());
        }
    }
}
