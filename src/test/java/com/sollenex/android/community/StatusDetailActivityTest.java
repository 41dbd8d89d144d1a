package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void showsStatusWithItsComments() throws Exception {
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L), 1500);

        List<String> texts = ProgramHost.visibleTexts(shown);
        assertTrue(texts.toString(), shown instanceof StatusDetailActivity);
        assertTrue(texts.toString(), texts.contains("value_reader"));
        assertTrue(texts.toString(), texts.contains("Bank dividends"));
        assertTrue(texts.toString(), texts.toString().contains("keeps its dividend"));
        assertTrue(texts.toString(), texts.toString().contains("The ratio has been steady for years."));
    }

    @Test
    public void favouriteFromTheActionMenuIsHeldAsMine() throws Exception {
        PostStatusActivityTest.signIn();
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5002L), 1000);
        shadowOf(shown).clickMenuItem(R.id.menu_status_favorite);
        PostStatusActivityTest.idleUntil(shown, 1000);

        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        String mine = PostStatusActivityTest.get("/favorite/statuses.json?user_id=1001");
        assertTrue(mine, mine.contains("closed above the 20-day line"));
    }
}
