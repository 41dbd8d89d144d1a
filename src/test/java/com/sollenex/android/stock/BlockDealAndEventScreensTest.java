/*
 * Opens block-deal, top-trader, big-event and shareholder screens against the local server and
 * checks their layout and behaviour from outside. Layout is checked by comparing window positions
 * through the `top` and `left` helpers, fitting text widths and line counts. Behaviour is checked
 * by the order of visible texts after column taps, filter picks, drawn pixel colours, scrolling
 * and back. The server starts once per class. A test that changes a route restores its seeded body
 * in a finally block, so tests later in the class see the seeded data.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The block-deal day list (its bar on top, the day's figures under their titles, its rows in the
 * order of the tapped column), a stock's block-deal rows, a stock's top-trader day, the big
 * events filter and the full shareholder page, at the default 320x470 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockDealAndEventScreensTest {

    /**
     * Starts the shared server once. Each screen below loads its figures from the server's seeded
     * routes.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void dayListSortsByTheTappedColumn() throws Exception {
        Activity deals = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), HSBigDealListActivity.class), 1000);
        ProgramHost.waitFor(deals, "招商银行");
        for (String title : List.of("收盘价", "成交价", "成交额", "溢价率")) {
            TextView shown = (TextView) ProgramHost.waitFor(deals, title);
            // The title fits when its measured width is no more than the view's width minus both
            // total paddings. Such a title is shown whole, not cut or wrapped.
            assertTrue(title, shown.getPaint().measureText(title) <= shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight());
        }
        View bar = deals.findViewById(R.id.hs_big_deal_action_bar);
        // The bar's top equals its parent's top, so the bar sits at the very top of its container.
        assertEquals(top((View) bar.getParent()), top(bar));
        // The day's total volume figure must be lower on screen than its title.
        assertTrue(top(deals.findViewById(R.id.big_deal_volume)) > top(ProgramHost.waitFor(deals, "成交总额")));
        // by premium, the first sort: 0.44% / -0.69% / -1.86%
        assertTrue(order(deals, "平安银行", "浦发银行", "招商银行"));
        // One tap on the amount column reorders the rows. The second tap must give the reverse of
        // the first order.
        ProgramHost.clickText(deals, "成交额");
        assertTrue(ProgramHost.visibleTexts(deals).toString(), order(deals, "浦发银行", "招商银行", "平安银行"));
        ProgramHost.clickText(deals, "成交额");
        assertTrue(ProgramHost.visibleTexts(deals).toString(), order(deals, "平安银行", "招商银行", "浦发银行"));
    }

    @Test
    public void stockDealRowKeepsEachValueOnOneLine() throws Exception {
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), BigDealListDetailActivity.class)
                .putExtra("extra_stock", new Stock("浦发银行", "SH600000")), 1000);
        for (String value : List.of("2025-12-16", "10.05", "120.00万股", "1206.00万", "-0.69%")) {
            TextView shown = (TextView) ProgramHost.waitFor(detail, value);
            // Each value in the stock's deal row must take exactly one line. A wrapped value would
            // report two or more lines.
            assertEquals(value, 1, shown.getLineCount());
        }
    }

    @Test
    public void topTraderDayShowsTitlesAndBranchRows() throws Exception {
        Stock stock = new Stock("平安银行", "SZ000001");
        // A type code is set on the stock before it is put in the intent. The screen may read it.
        stock.setType(11);
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), LongHuListDetailActivity.class)
                .putExtra("extra_stock", stock), 1000);
        View amount = ProgramHost.waitFor(shown, "2.40亿");
        assertTrue(top(amount) > top(ProgramHost.waitFor(shown, "成交金额")));
        assertTrue(top(shown.findViewById(R.id.fund_dragon_tiger_net_buy_text_view)) > top(ProgramHost.waitFor(shown, "净买入")));
        View branch = ProgramHost.waitFor(shown, "华泰证券深圳分公司");
        View bought = ProgramHost.waitFor(shown, "9000.00万");
        // The two views' vertical spans overlap, so the bought amount sits on the same row as its
        // branch. The next check puts it to the branch's right.
        assertTrue(top(bought) < top(branch) + branch.getHeight() && top(branch) < top(bought) + bought.getHeight());
        assertTrue(left(bought) > left(branch));
    }

    @Test
    public void bigEventsFollowTheFilter() throws Exception {
        Activity events = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), BigEventActivity.class)
                .putExtra("extra_symbol", "00700"), 1000);
        View text = ProgramHost.waitFor(events, "回购100.00万股");
        // Before any filter is picked, events of all three kinds show together.
        assertTrue(ProgramHost.visibleTexts(events).containsAll(List.of("发布2026年三季度业绩", "每股派4.50港元")));
        // the date beside the title, the text under it
        View row = text;
        // Walks up from the event text to the child of the event list, which is the whole row. The
        // date and title are then looked up within that row only.
        while (row.getParent() != events.findViewById(R.id.big_event_list)) {
            row = (View) row.getParent();
        }
        View date = row.findViewById(R.id.big_event_date);
        View title = row.findViewById(R.id.big_event_title);
        // The title starts at or after the date's right edge and overlaps it vertically, so it
        // sits beside the date. The text sits below the title and starts at the same left edge.
        assertTrue(left(title) >= left(date) + date.getWidth() && top(title) < top(date) + date.getHeight());
        assertTrue(top(text) >= top(title) + title.getHeight() && left(text) == left(title));
        GridView filter = events.findViewById(R.id.big_event_filter_container);
        // Picks the filter at position 1, using id 1. The list then drops the buyback event and
        // keeps the results event.
        filter.performItemClick(filter.getChildAt(1), 1, 1);
        ProgramHost.waitUntil(() -> !ProgramHost.visibleTexts(events).contains("回购100.00万股"));
        List<String> texts = ProgramHost.visibleTexts(events);
        assertTrue(texts.toString(), texts.contains("发布2026年三季度业绩") && !texts.contains("每股派4.50港元"));
    }

    /** A picked filter shows its white name on the pick's colour; one with no events says 暂无数据. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedFilterWithoutEventsSaysNoData() throws Exception {
        Activity events = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), BigEventActivity.class)
                .putExtra("extra_symbol", "00700"), 1000);
        ProgramHost.waitFor(events, "回购100.00万股");
        View picked = ProgramHost.waitFor(events, "增发");
        ProgramHost.tap(picked);
        // After the pick, the list shows the "no data" text.
        assertTrue(ProgramHost.visibleTexts(events).toString(), ProgramHost.waitFor(events, "暂无数据") != null);
        View root = events.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shown));
        // Samples a point 4 pixels right of and 2 pixels below the picked view's top-left corner.
        // That point must have the pick's colour.
        assertEquals(events.getColor(R.color.blu_level3), shown.getPixel(left(picked) + 4, top(picked) + 2));
    }

    /** The full shareholder page lists each holder on one row under the column titles, scrolls to 限售解禁, and its back arrow leaves it. */
    @Test
    public void holderPageRowsScrollAndBack() throws Exception {
        Activity holders = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), F10ShareHolderDetailActivity.class)
                .putExtra("extra_stock", new StockQuote("SH600000", "浦发银行", 11)), 1500);
        View top10 = holders.findViewById(R.id.shareholder_top10_view);
        // The top-10 rows arrive after the page opens. The wait lasts until a share count view
        // exists and is shown before positions are measured.
        ProgramHost.waitUntil(() -> top10.findViewById(R.id.number) != null && top10.findViewById(R.id.number).isShown());
        View name = top10.findViewById(R.id.name);
        View shares = top10.findViewById(R.id.number);
        View sharesTitle = ProgramHost.waitFor(holders, "持股数");
        // The share count overlaps the name's height and starts right of the name's right edge.
        // The minus 1 allows the two edges to touch.
        assertTrue(top(shares) < top(name) + name.getHeight() && left(shares) > left(name) + name.getWidth() - 1);
        // The count lies below its column title and reaches at least the title's right edge, so it
        // lines up under that column.
        assertTrue(top(shares) > top(sharesTitle) && left(shares) + shares.getWidth() >= left(sharesTitle) + sharesTitle.getWidth());
        View restricts = holders.findViewById(R.id.info_list);
        // The true flag asks for an immediate scroll that brings the whole restricted-shares list
        // on screen. The next check needs its bottom inside the root's height.
        restricts.requestRectangleOnScreen(new Rect(0, 0, restricts.getWidth(), restricts.getHeight()), true);
        assertTrue(ProgramHost.waitUntil(() -> top(restricts) + restricts.getHeight() <= restricts.getRootView().getHeight()));
        ProgramHost.tap(holders.findViewById(R.id.action_back));
        // The back arrow must finish the activity.
        assertTrue(holders.isFinishing());
    }

    /** A holder-number reply without its data leaves the page up and shows that section as empty. */
    @Test
    public void holderNumbersWithoutDataShowEmpty() throws Exception {
        // Serves a holder-number reply with a count of 0 and no data. The finally block puts the
        // seeded body back, because the server is shared by the tests after this one.
        ProgramHost.server().setRoute("/share/holder_numbers", "{\"body\":{\"count\":0}}");
        try {
            Activity holders = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), F10ShareHolderDetailActivity.class)
                    .putExtra("extra_stock", new StockQuote("SH600000", "浦发银行", 11)), 1500);
            View numbers = holders.findViewById(R.id.shareholder_number);
            // `waitUntil` returns whether the condition came true. The content view must end up
            // GONE while the page stays open.
            assertTrue(ProgramHost.waitUntil(() -> numbers.findViewById(R.id.share_holder_number_content).getVisibility() == View.GONE));
        } finally {
            ProgramHost.server().setRoute("/share/holder_numbers", ProgramHost.seedRoute("/share/holder_numbers"));
        }
    }

    /**
     * Returns true only when every name is among the visible texts and each one's first occurrence
     * is not after the next name's. For example, with texts [A, C, B] and names A, B, C, A at 0 is
     * not after B at 2, but B at 2 is after C at 1, so the result is false. A missing later name
     * gives index -1 and also fails.
     */
    private static boolean order(Activity activity, String... names) {
        List<String> texts = ProgramHost.visibleTexts(activity);
        for (int i = 1; i < names.length; i++) {
            if (texts.indexOf(names[i - 1]) < 0 || texts.indexOf(names[i - 1]) > texts.indexOf(names[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both helpers return window coordinates, not positions within the parent. This makes views in
     * different parents comparable.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }
}
