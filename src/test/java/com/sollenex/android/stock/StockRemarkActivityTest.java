/*
 * Opens the note screen for one watched stock, writes and saves a note, then opens a new note
 * screen and reads the note back, using the local server that ProgramHost starts once for the
 * class. The open helper builds the same start intent each time, so the second call yields a fresh
 * screen for the same stock.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.StockQuoteV4;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockRemarkActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A note written and saved for a watched stock closes the screen and is shown when the note is opened again. */
    @Test
    public void savedNoteIsShownAgain() throws Exception {
        Activity remark = open();
        // The same right action-bar button is clicked before and after the text is set; the second
        // click is the save, which ends with the screen finishing.
        remark.findViewById(R.id.action_bar_right).performClick();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("长期持有");
        remark.findViewById(R.id.action_bar_right).performClick();
        // Saving does not finish at once, so the finishing state is polled; the assert after it
        // fails if the screen never closed.
        ProgramHost.waitUntil(() -> remark.isFinishing());
        assertTrue(remark.isFinishing());
        // The reopened screen's field is filled only once its load returns, so a non-empty text is
        // the sign that the read is done before the value is compared.
        EditText note = open().findViewById(R.id.et_remark);
        ProgramHost.waitUntil(() -> note.getText().length() != 0);
        assertEquals("长期持有", note.getText().toString());
    }

    /** Opens the note of 浦发银行 as the watch-list's row menu does. */
    private static Activity open() throws Exception {
        StockQuoteV4 quote = new StockQuoteV4();
        quote.setSymbol("SH600000");
        quote.setName("浦发银行");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The quote carries only the symbol and name; an empty string goes as the second argument.
        StockRemarkActivity.start(caller, "", quote);
        // Robolectric only records the started intent on the caller's shadow; ProgramHost.run
        // takes that intent and brings the note screen up.
        return ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 300);
    }
}
