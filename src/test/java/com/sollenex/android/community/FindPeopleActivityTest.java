/*
 * Signs in, opens FindPeopleActivity, and checks the recommended users, the switch to one
 * industry's users, and that a follow reaches the server. names builds each row through the
 * adapter's getView instead of reading laid-out children, so rows off screen are counted too. The
 * follow is checked through the server's list of users whom user 1001 follows.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.IndustryOfUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindPeopleActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void recommendedAndIndustryUsersShowAndAFollowIsHeld() throws Exception {
        PostStatusActivityTest.signIn();
        Activity find = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FindPeopleActivity.class), 1000);
        ViewGroup container = find.findViewById(R.id.smart_refresh_container);
        // The users' list is taken as the last child of the refresh container, since it is not
        // looked up by id.
        ListView list = (ListView) container.getChildAt(container.getChildCount() - 1);
        // others are recommended, not the signed-in user itself
        assertTrue(names(list).contains("chart_watcher"));
        assertFalse(names(list).contains("stand_in_user"));
        // the server's industries follow the recommended entry, each listing its own users
        ListView industries = find.findViewById(R.id.industry_list);
        assertEquals("Internet", ((IndustryOfUser) industries.getItemAtPosition(2)).getName());
        // No row view is passed; the click gives position 2 and id 2, which selects the industry
        // read above.
        industries.performItemClick(null, 2, 2);
        // Switching the industry replaces the list's rows, and "Internet" lists one user.
        ProgramHost.waitUntil(() -> names(list).toString().equals("[chart_watcher]"));
        assertEquals("[chart_watcher]", names(list).toString());

        // scrolled to the row's 关注, a touch on it follows
        list.scrollListBy(list.getChildAt(0).findViewById(R.id.follow_btn).getTop());
        ProgramHost.tap(ProgramHost.waitFor(find, "关注"));
        // The follow is confirmed on the server rather than in the view, by looking for the user's
        // screen name in the following list.
        ProgramHost.waitUntil(() -> PostStatusActivityTest.get("/user/following_users.json?user_id=1001").contains("\"screen_name\":\"chart_watcher\""));

        String following = PostStatusActivityTest.get("/user/following_users.json?user_id=1001");
        assertTrue(following, following.contains("\"screen_name\":\"chart_watcher\""));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView the adapter builds a fresh row for each position, so no
            // recycled view is reused.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.screen_name)).getText().toString());
        }
        return names;
    }
}
