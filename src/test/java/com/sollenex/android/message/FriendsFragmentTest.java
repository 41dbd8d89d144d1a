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
import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserLogonData;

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

    @Test
    public void userFollowedBackShowsUnderItsLetterAndSearchFilters() throws Exception {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);
        // quiet_trader follows the user; following back from the profile makes them friends
        User trader = new User();
        trader.setUserId(1004);
        Activity profile = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("extra_user", trader), 1000);
        profile.findViewById(R.id.user_profile_follow).performClick();
        ProgramHost.waitUntil(ProgramHost::settled);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the profile started is not followed here
        }
        Activity select = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SelectTalkActivity.class), 300);
        List<String> texts = ProgramHost.visibleTexts(select);
        assertTrue(texts.toString(), texts.contains("quiet_trader") && texts.contains("Q"));

        ((EditText) select.findViewById(R.id.search_edit)).setText("zzz");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ProgramHost.visibleTexts(select).contains("quiet_trader"));
        ((EditText) select.findViewById(R.id.search_edit)).setText("quiet");
        shadowOf(Looper.getMainLooper()).idle();

        // the row opens a chat with that friend
        ((StickyListHeadersListView) select.findViewById(R.id.friends_list)).getWrappedList().performItemClick(null, 0, 0);
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(1004L, ((Talk) chat.getParcelableExtra("talk")).getId());
    }
}
