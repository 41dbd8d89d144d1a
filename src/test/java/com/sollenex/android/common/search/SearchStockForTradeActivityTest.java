/*
 * Tests SearchStockForTradeActivity, the stock picker used when placing an order, against the
 * local server. The first test types a name, checks that only the matching bank is listed, picks
 * it, and reads the Stock parcelable from the result intent. It then reopens the screen with the
 * same intent and finds the stock offered again without typing. The second test types a code on
 * the screen's own KeyboardView by sending touch events at key centres, then checks that the code
 * and its stock are listed and that the input sits above the keys.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchStockForTradeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aStockPickedForAnOrderIsReturnedAndOfferedAgainFromHistory() throws Exception {
        // The same intent, with its view color extra, is reused for the reopen, so both screens
        // start the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchStockForTradeActivity.class)
                .putExtra("extra_view_color", "view_color_blue");
        Activity pick = Robolectric.buildActivity(SearchStockForTradeActivity.class, intent).setup().get();
        ((EditText) pick.findViewById(R.id.search_input)).setText("浦发");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(pick).contains("浦发银行"));
        assertTrue(ProgramHost.visibleTexts(pick).toString(), ProgramHost.visibleTexts(pick).contains("浦发银行"));
        // The search for 浦发 must not also list the other bank.
        assertFalse(ProgramHost.visibleTexts(pick).contains("平安银行"));
        ListView list = pick.findViewById(R.id.auto_search_list);
        // The search for the symbol returns -1 if no row matches.
        int row = indexOf(list, "SH600000");
        list.performItemClick(null, row, row);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The picked stock is returned as a parcelable under "extra_stock".
        Stock picked = shadowOf(pick).getResultIntent().getParcelableExtra("extra_stock");
        assertEquals("SH600000", picked.getSymbol());

        // Nothing is typed this time, so 浦发银行 can only come from the history kept by the earlier
        // pick.
        Activity again = Robolectric.buildActivity(SearchStockForTradeActivity.class, intent).setup().get();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(again).contains("浦发银行"));
        assertTrue(ProgramHost.visibleTexts(again).contains("浦发银行"));
    }

    /** A code typed on the page's own keys reads in the input, which stands above the keys, and lists its stock. */
    @Test
    public void codeTypedOnThePageKeysShowsAboveThem() throws Exception {
        Activity pick = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SearchStockForTradeActivity.class), 1000);
        EditText input = pick.findViewById(R.id.search_input);
        // Tapping the input is what brings up the screen's own keys.
        ProgramHost.tap(input);
        ViewGroup content = pick.findViewById(android.R.id.content);
        // The keys are taken to be the last child added to the content view.
        KeyboardView keys = (KeyboardView) content.getChildAt(content.getChildCount() - 1);
        int[] at = new int[2];
        // Key coordinates are relative to the keyboard view, so its position in the window is
        // added to them.
        keys.getLocationInWindow(at);
        for (char digit : "600000".toCharArray()) {
            for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
                if (key.label != null && key.label.toString().equals(String.valueOf(digit))) {
                    // Touches the centre of the key. For example, a key at x 100 with width 60, on
                    // a keyboard at window x 0, is touched at x 130.
                    float x = at[0] + key.x + key.width / 2f;
                    float y = at[1] + key.y + key.height / 2f;
                    long now = SystemClock.uptimeMillis();
                    // The touch goes through the root view, so it is hit-tested and routed as a
                    // real tap would be. The up event comes 50 ms after the down event.
                    keys.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    keys.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(pick).contains("浦发银行"));
        assertTrue(ProgramHost.visibleTexts(pick).toString(), ProgramHost.visibleTexts(pick).containsAll(List.of("600000", "浦发银行")));
        int[] field = new int[2];
        input.getLocationInWindow(field);
        // The bottom edge of the input, its window y plus its height, must not be lower than the
        // top of the keys. The failure message prints both values.
        assertTrue(field[1] + input.getHeight() + " > " + at[1], field[1] + input.getHeight() <= at[1]);
    }

    /**
     * Checks rows in adapter order and returns the first row whose Stock has the symbol. Each item
     * is cast to Stock.
     */
    private static int indexOf(ListView list, String symbol) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (symbol.equals(((Stock) list.getAdapter().getItem(i)).getSymbol())) {
                return i;
            }
        }
        return -1;
    }
}
