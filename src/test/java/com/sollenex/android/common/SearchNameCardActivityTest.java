/*
 * Types "reader" into SearchNameCardActivity and waits for the server's results. It then clicks
 * the row whose User has the screen name value_reader. The activity must finish with RESULT_OK and
 * return that user, id 1002, parcelled under extra_name_card.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchNameCardActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aUserFoundByNameIsHandedBackAsTheChatsNameCard() throws Exception {
        Activity cards = Robolectric.buildActivity(SearchNameCardActivity.class).setup().get();
        ((EditText) cards.findViewById(R.id.search_text)).setText("reader");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(cards).contains("value_reader"));
        ListView found = cards.findViewById(R.id.search_name_card_list);
        // -1 until a matching row is found.
        int row = -1;
        // Scans every adapter row; when several rows match, the last one wins.
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            if ("value_reader".equals(((User) found.getAdapter().getItem(i)).getScreenName())) {
                row = i;
            }
        }
        // The click is made with no view; the position and the id are both the row index.
        found.performItemClick(null, row, row);
        assertTrue(cards.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        User card = shadowOf(cards).getResultIntent().getParcelableExtra("extra_name_card");
        // The parcelled card must carry the found user's id.
        assertEquals(1002, card.getUserId());
    }
}
