/*
 * Checks that each row of the sales department screen's operation-history list keeps its sideways
 * column scroll after the list scrolls the row off screen and back. The test replaces the server's
 * "/fund/operation_history" reply with thirty generated rows and opens the screen with quote and
 * branch extras. It drags the first row's columns left, scrolls the list down and back up, and
 * compares the two offsets. The finally block puts the seed reply back. The columns helper climbs
 * from the name's text view to the list's direct child, then steps down a fixed child path.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.StockQuote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SalesDepartmentDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A history row's columns, scrolled sideways, stay where the finger left them once the list scrolls the row away and back. */
    @Test
    public void scrolledColumnsStayWhenTheListScrollsBack() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Thirty rows make the list longer than the window, so a 200-pixel drag can push "Stock 0"
        // out of view. Names run "Stock 0" to "Stock 29" and symbols SH600010 to SH600039. The
        // first row gets no leading comma, so the joined text is a valid JSON array.
        for (int i = 0; i < 30; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"date\":1765843200000,\"symbol\":\"SH6000").append(10 + i)
                    .append("\",\"name\":\"Stock ").append(i).append("\",\"percent\":1.5,\"amt\":1000000}");
        }
        ProgramHost.server().setRoute("/fund/operation_history", "{\"body\":[" + rows + "]}");
        try {
            StockQuote quote = new StockQuote();
            quote.symbol = "SH600000";
            quote.name = "浦发银行";
            quote.type = 11;
            Activity screen = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SalesDepartmentDetailActivity.class)
                    .putExtra("extra_stock_quote", quote).putExtra("extra_branch_id", "B001").putExtra("extra_branch_name", "Branch"), 1000);
            ProgramHost.waitFor(screen, "Stock 0");
            ListView list = screen.findViewById(R.id.operation_history_list_view);
            // A drag of -150 moves the columns left, so a positive scrollX is the offset that must
            // survive the round trip.
            ProgramHost.drag(columns(list, "Stock 0"), -150, 0);
            int scrolled = columns(list, "Stock 0").getScrollX();
            assertTrue("scrolled " + scrolled, scrolled > 0);

            // The assert that follows confirms row 0 really left the window; otherwise the final
            // comparison would prove nothing about recycled rows.
            ProgramHost.drag(list, 0, -200);
            assertTrue("first shown " + list.getFirstVisiblePosition(), list.getFirstVisiblePosition() > 0);
            // a finger that lands on a list still settling stops it first, so it may take another stroke
            for (int i = 0; i < 5 && list.getFirstVisiblePosition() > 0; i++) {
                ProgramHost.drag(list, 0, 200);
            }
            // The columns view is looked up again because the row shown after scrolling back may
            // be a different view instance.
            assertEquals(scrolled, columns(list, "Stock 0").getScrollX());
        } finally {
            // The restore sits in finally so a failed assertion still leaves the seed reply for
            // other tests on the same server.
            ProgramHost.server().setRoute("/fund/operation_history", ProgramHost.seedRoute("/fund/operation_history"));
        }
    }

    /** The sideways-scrolling columns of the shown row that names the stock. */
    private static View columns(ListView list, String name) {
        View row = ProgramHost.withText(list, name);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The columns are the second child of the row's second child, so a change to the row
        // layout breaks this index path.
        return ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(1);
    }
}
