/*
 * Searches posts about a single stock through StockStatusSearchActivity, which reads the post type
 * and the stock symbol from intent extras and runs a query whenever the input text changes. The
 * first test checks a match, the end of paging and the no-match view. The second adds two posts
 * through the shared HTTP client, likes the older one, and checks their order under the 热帖 type.
 * Posts added by the second test stay on the server for the rest of the run.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
        // The post text is only part of a longer visible line, so the joined texts are searched
        // rather than a single entry.
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).toString().contains("keeps its dividend"));
        assertTrue(ProgramHost.visibleTexts(search).toString().contains("keeps its dividend"));
        // When there is a result, the empty view stays hidden.
        assertFalse(search.findViewById(R.id.empty_view).isShown());
        // The last page ends the loading: the footer's 加载中… goes away.
        ProgramHost.waitUntil(() -> !search.findViewById(R.id.load_more_text).isShown());
        assertFalse(search.findViewById(R.id.load_more_text).isShown());

        // Replacing the text starts a new search, and with no match the empty view and its message
        // show.
        input.setText("no-such-post");
        ProgramHost.waitUntil(() -> search.findViewById(R.id.empty_view).isShown());
        assertTrue(ProgramHost.visibleTexts(search).contains("没有找到相关内容"));
    }

    @Test
    public void hotPostsComeByLikesBeforeNewerOnes() throws Exception {
        // Records the two new post ids in order. The like callback then adds a 0, only to mark
        // that the like has returned.
        List<Long> ids = new ArrayList<>();
        HttpCallback<Status> kept = new HttpCallback<Status>() {
            @Override
            public void onResponse(Status status) {
                ids.add(status.getStatusId());
            }
        };
        // Each post is awaited before the next one is sent, so the liked post is the older of the
        // two.
        ApiSession.getHttpClient().postStatus(null, "Liked note on $PF Bank(SH600000)$", null, null, null, kept);
        ProgramHost.waitUntil(() -> ids.size() == 1);
        ApiSession.getHttpClient().postStatus(null, "Plain note on $PF Bank(SH600000)$", null, null, null, kept);
        ProgramHost.waitUntil(() -> ids.size() == 2);
        // ids.get(0) is the first post, and it is the one liked.
        ApiSession.getHttpClient().likeStatus(ids.get(0), new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                ids.add(0L);
            }
        });
        ProgramHost.waitUntil(() -> ids.size() == 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockStatusSearchActivity.class)
                .putExtra("extra_status_type", "热帖").putExtra("extra_symbol", "SH600000");
        Activity search = Robolectric.buildActivity(StockStatusSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.input_text)).setText("note on");
        // The adapter is read once, and waitUntil keeps polling that same object.
        ListAdapter found = ((ListView) search.findViewById(R.id.list_view)).getAdapter();
        // The check that item 1 is a Status waits past any non-Status entries the adapter may hold
        // before the results arrive.
        ProgramHost.waitUntil(() -> found.getCount() >= 2 && found.getItem(1) instanceof Status);
        // the older post, liked once, comes before the newer one that no one liked
        assertEquals("Liked note on $PF Bank(SH600000)$", ((Status) found.getItem(0)).getText());
        assertEquals("Plain note on $PF Bank(SH600000)$", ((Status) found.getItem(1)).getText());
    }
}
