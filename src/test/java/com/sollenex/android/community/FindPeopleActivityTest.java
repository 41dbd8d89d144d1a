package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindPeopleActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void recommendedUserFollowedFromTheListIsHeld() throws Exception {
        PostStatusActivityTest.signIn();
        Activity find = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), FindPeopleActivity.class), 1000);
        ViewGroup container = find.findViewById(R.id.smart_refresh_container);
        ListView list = (ListView) container.getChildAt(container.getChildCount() - 1);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View each = list.getAdapter().getView(i, null, list);
            if ("chart_watcher".equals(((TextView) each.findViewById(R.id.screen_name)).getText().toString())) {
                row = each;
            }
        }
        row.findViewById(R.id.follow_btn).performClick();
        PostStatusActivityTest.idleUntil(find, 1000);

        String following = PostStatusActivityTest.get("/user/following_users.json?user_id=1001");
        assertTrue(following, following.contains("\"screen_name\":\"chart_watcher\""));
    }
}
