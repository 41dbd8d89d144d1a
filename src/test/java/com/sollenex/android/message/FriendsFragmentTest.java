package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.v2.base.api.UserStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static void friend(long id, String name) {
        User user = new User();
        user.setUserId(id);
        user.setScreenName(name);
        user.setFollowing(true);
        user.setFollowMe(true);
        UserStore.getInstance().saveUser(user);
    }

    @Test
    public void friendsShowFromAToZUnderLetterHeadersAndSearchFilters() throws Exception {
        friend(2001, "zeta_friend");
        friend(2002, "alpha_friend");
        Activity select = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SelectTalkActivity.class), 300);
        List<String> texts = ProgramHost.visibleTexts(select);
        // each row carries its letter's header: A before Z, alpha_friend before zeta_friend
        assertTrue(texts.toString(), texts.indexOf("A") >= 0 && texts.indexOf("A") < texts.indexOf("Z")
                && texts.indexOf("alpha_friend") >= 0 && texts.indexOf("alpha_friend") < texts.indexOf("zeta_friend"));

        ((EditText) select.findViewById(R.id.search_edit)).setText("zeta");
        shadowOf(Looper.getMainLooper()).idle();
        texts = ProgramHost.visibleTexts(select);
        assertTrue(texts.toString(), texts.contains("zeta_friend"));
        assertFalse(texts.toString(), texts.contains("alpha_friend"));

        // the first row opens a chat with that friend
        ((StickyListHeadersListView) select.findViewById(R.id.friends_list)).getWrappedList().performItemClick(null, 0, 0);
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(2001L, ((Talk) chat.getParcelableExtra("talk")).getId());
    }
}
