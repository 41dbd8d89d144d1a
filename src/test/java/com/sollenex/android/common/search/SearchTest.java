/*
 * Drives the search screens in Robolectric against the local server that ProgramHost starts once
 * per class, and uses waitUntil to poll until asynchronous loads arrive. The first test goes
 * through the stock search screen: hot words, then typed keys, then history, then the no-match
 * message. The second opens SearchActivity with a word and a search type in the intent extras. The
 * third calls the SearchHistoryManager singleton directly. History is shared state, so the third
 * test clears it at both ends, and the first asserts that the history panel starts hidden.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void servers() throws Exception {
        // BeforeClass runs this once, before any test in the class, so every activity's requests
        // reach the same server.
        ProgramHost.startServer();
    }

    @Test
    public void hotWordSearchesStocksAndIsRemembered_noMatchShowsItsMessage() throws Exception {
        // setup() runs create, start and resume, so the screen sends its hot-word request without
        // further calls.
        USearchActivity search = Robolectric.buildActivity(USearchActivity.class).setup().get();
        GridView hots = search.findViewById(R.id.gv_recommend);
        // Tapping before the grid holds its two entries from the server would find no child to
        // tap.
        ProgramHost.waitUntil(() -> hots.getAdapter().getCount() == 2);
        // No key has been searched yet, so the history panel is hidden.
        assertFalse(search.findViewById(R.id.ll_history).isShown());

        ProgramHost.tap(hots.getChildAt(0));
        // Only the stock whose name holds the keyword is found.
        ProgramHost.waitUntil(() -> search.findViewById(R.id.ll_search_result).isShown()
                && java.util.Collections.frequency(ProgramHost.visibleTexts(search), "浦发银行") > 2);
        assertTrue(search.findViewById(R.id.ll_search_result).isShown());
        assertFalse(ProgramHost.visibleTexts(search).contains("平安银行"));
        // Clearing the text takes the screen from results back to the history view.
        ProgramHost.tap(search.findViewById(R.id.action_delete_text));
        EditText input = search.findViewById(R.id.search_input_text);
        input.setText("Apple");
        // The keyboard's search action is fired by hand, and the later history check shows that
        // the submitted word is stored as a second key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProgramHost.tap(search.findViewById(R.id.action_delete_text));
        // With the field empty and two keys stored, the history panel shows.
        assertTrue(search.findViewById(R.id.ll_history).isShown());
        ViewGroup history = search.findViewById(R.id.fl_container);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).containsAll(List.of("浦发银行", "Apple")));
        // The message prints every visible text, so a failure shows what history held.
        assertTrue(ProgramHost.visibleTexts(search).toString(), ProgramHost.visibleTexts(search).containsAll(List.of("浦发银行", "Apple")));
        // Tapping a stored key puts it into the input and runs the search again.
        ProgramHost.tap(ProgramHost.withText(history, "Apple"));
        assertEquals("Apple", input.getText().toString());
        assertTrue(search.findViewById(R.id.ll_search_result).isShown());

        // Only the text changes here, with no submit, and a word that matches nothing brings up
        // the message "没有找到相关内容".
        input.setText("no-such-stock");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).contains("没有找到相关内容"));
        assertTrue(ProgramHost.visibleTexts(search).contains("没有找到相关内容"));

        ProgramHost.tap(search.findViewById(R.id.action_delete_text));
        // Clearing history hides its panel and takes the stored key off the screen.
        ProgramHost.tap(search.findViewById(R.id.tv_clear_history));
        assertFalse(search.findViewById(R.id.ll_history).isShown());
        assertFalse(ProgramHost.visibleTexts(search).contains("Apple"));
    }

    @Test
    public void usersAndPostsAreFoundForAKeyword() throws Exception {
        // The word and the tab to open come as extras, and SearchFragmentAdapter.USER selects the
        // user results.
        Activity users = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).putExtra("search_word", "reader").putExtra("search_type", SearchFragmentAdapter.USER))
                .setup().get();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(users).contains("value_reader"));
        // Another seeded user whose name lacks the word must not be listed.
        assertFalse(ProgramHost.visibleTexts(users).contains("stand_in_user"));
        assertFalse(ProgramHost.visibleTexts(users).contains("没有找到相关内容"));

        // A second, separate activity, where CONTENT selects post results.
        Activity posts = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).putExtra("search_word", "bank").putExtra("search_type", SearchFragmentAdapter.CONTENT))
                .setup().get();
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(posts).contains("Bank dividends"));
        assertTrue(ProgramHost.visibleTexts(posts).toString(), ProgramHost.visibleTexts(posts).contains("Bank dividends"));
    }

    @Test
    public void historyKeepsTheLast30KeysOnceEachAndSurvivesAReload() {
        // The singleton still holds keys from the first test, so it is cleared first.
        SearchHistoryManager history = SearchHistoryManager.getInstance();
        history.clearRecords();
        // An empty key is ignored and never stored.
        history.addRecord("");
        // 31 keys is one more than the 30 kept, so key0, the oldest, is dropped and key1..key30
        // remain.
        for (int i = 0; i < 31; i++) {
            history.addRecord("key" + i);
        }
        // Re-adding key5 moves it to the newest end instead of storing it twice. The list becomes
        // key1..key4, key6..key30, key5, which is still 30 entries, with key1 first and key5 at
        // index 29.
        history.addRecord("key5");
        List<String> kept = history.loadHistory();
        assertEquals(30, kept.size());
        assertEquals("key1", kept.get(0));
        assertEquals("key5", kept.get(29));
        assertEquals(1, java.util.Collections.frequency(kept, "key5"));
        assertFalse(kept.contains("key0"));
        assertFalse(kept.contains(""));
        // After clearing, loadHistory returns an empty list.
        history.clearRecords();
        assertTrue(history.loadHistory().isEmpty());
    }
}
