package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void showsCommentWithRepliesAndSortSwitchReloadsThem() throws Exception {
        // nothing in the app starts this screen: it is started as the manifest allows, by comment id
        PostStatusActivityTest.get("/comment/post.json?status_id=5999&reply_comment_id=7001&text=Steady+since+2019");
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("extra_comment_id", 7001L), 1500);
        String texts = ProgramHost.visibleTexts(shown).toString();
        assertTrue(texts, texts.contains("chart_watcher"));
        assertTrue(texts, texts.contains("The ratio has been steady for years."));
        assertTrue(texts, texts.contains("Steady since 2019"));
        // the header counts the comment's replies, this one and any that other tests posted
        int replies = new com.google.gson.JsonParser().parse(PostStatusActivityTest.get("/comment/replies.json?comment_id=7001"))
                .getAsJsonObject().get("total_count").getAsInt();
        assertTrue(texts, replies > 0 && texts.contains("全部回复 " + replies));

        ProgramHost.server().setRoute("/comment/replies", "{\"body\":{\"list\":[{\"id\":7999,\"text\":\"Newest first\"}],\"page\":1,\"max_page\":1}}");
        try {
            shown.findViewById(R.id.middle_tool_bar).findViewById(R.id.sort_comment).performClick();
            ViewGroup types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_list);
            types.getChildAt(1).performClick();
            ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(shown).toString().contains("Newest first"));
            texts = ProgramHost.visibleTexts(shown).toString();
            assertTrue(texts, texts.contains("Newest first"));
            assertTrue(texts, texts.contains("按最新"));
        } finally {
            ProgramHost.server().setRoute("/comment/replies", "{\"list\":\"comments\",\"where\":{\"reply_comment_id\":\"comment_id\"},\"wrap\":{\"list\":\"$\",\"page\":1,\"max_page\":1,\"total_count\":\"$count\"}}");
        }
    }

    @Test
    public void likeAndShareReachTheServer() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("extra_comment_id", 7002L), 1500);
        shown.findViewById(R.id.bottom_menu_like_status).performClick();
        ProgramHost.waitUntil(ProgramHost::settled);
        assertEquals("2", ((TextView) shown.findViewById(R.id.bottom_menu_like_count)).getText().toString());
        ProgramHost.server().setRoute("/test/comment_likes", "{\"list\":\"comment_likes\"}");
        assertTrue(PostStatusActivityTest.get("/test/comment_likes").contains("7002"));

        shown.findViewById(R.id.bottom_menu_share_comment).performClick();
        ArrayList<View> channels = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(channels, shown.getString(R.string.share_channel_wechat), View.FIND_VIEWS_WITH_TEXT);
        channels.get(0).performClick();
        ProgramHost.waitUntil(ProgramHost::settled);
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Volume was light though.", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        ProgramHost.server().setRoute("/test/comment_shares", "{\"list\":\"comment_shares\"}");
        assertTrue(PostStatusActivityTest.get("/test/comment_shares").contains("7002"));
    }
}
