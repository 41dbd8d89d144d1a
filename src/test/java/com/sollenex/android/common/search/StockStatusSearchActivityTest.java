package com.sollenex.android.common.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StockStatusSearchActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void postsAboutAStockAreFoundForAKeywordAndNoMatchShowsItsMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockStatusSearchActivity.class)
                .putExtra("extra_status_type", "新帖").putExtra("extra_symbol", "SH600000");
        Activity search = Robolectric.buildActivity(StockStatusSearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.input_text);
        // a word of the seed's post alone: posts that other tests add come first, newest first under 新帖
        input.setText("payout");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).toString().contains("keeps its dividend"));
        assertTrue(ProgramHost.visibleTexts(search).toString().contains("keeps its dividend"));
        assertFalse(search.findViewById(R.id.empty_view).isShown());
        // The last page ends the loading: the footer's 加载中… goes away.
        ProgramHost.waitUntil(() -> !search.findViewById(R.id.load_more_text).isShown());
        assertFalse(search.findViewById(R.id.load_more_text).isShown());

        input.setText("no-such-post");
        ProgramHost.waitUntil(() -> search.findViewById(R.id.empty_view).isShown());
        assertTrue(ProgramHost.visibleTexts(search).contains("没有找到相关内容"));
    }
}
