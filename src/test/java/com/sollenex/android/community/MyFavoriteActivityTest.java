/*
 * Signs in, favourites status 5003 through the server, then opens the favourites screen and checks
 * that its list holds that status and that the empty-list message is hidden.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void showsMyFavouriteStatus() throws Exception {
        PostStatusActivityTest.signIn();
        // The favourite is made with a direct GET before the screen opens, so the screen's first
        // load already includes it.
        PostStatusActivityTest.get("/status/favorite.json?status_id=5003");
        // started as the manifest allows, for favourites (source 1); the Me tab's menu opens it by its link
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class)
                .putExtra("extra_status_source", 1), 1500);
        ListView list = ((SNBPullToRefreshListView) shown.findViewById(R.id.sw_list)).getRefreshableView();
        boolean held = false;
        // Every adapter item is checked, and |= keeps a match once one is found; items that are
        // not a Status fail the instanceof test and are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            held |= list.getAdapter().getItem(i) instanceof Status && ((Status) list.getAdapter().getItem(i)).getStatusId() == 5003;
        }
        assertTrue(held);
        // the empty view shows only while the list is empty
        String texts = ProgramHost.visibleTexts(shown).toString();
        assertFalse(texts, texts.contains(shown.getString(R.string.empty_fav)));
    }
}
