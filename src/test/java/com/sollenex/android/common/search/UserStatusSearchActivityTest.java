/*
 * Searches within one user's posts. UserStatusSearchActivity takes a User from the intent extra
 * and searches as the input text changes. The test builds the User by hand, with the id and screen
 * name of a seeded account, checks the hint shown before typing, and then checks that a matching
 * post shows while another post text does not.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStatusSearchActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aSearchFromAProfileFindsOnlyThatUsersPosts() throws Exception {
        // Only the id and the screen name are set, and these are all the screen gets about the
        // user.
        User user = new User();
        user.setUserId(1002);
        user.setScreenName("value_reader");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStatusSearchActivity.class).putExtra("extra_user", user);
        Activity search = Robolectric.buildActivity(UserStatusSearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.input_text);
        // Before anything is typed, the hint marks the search as limited to this user's
        // discussions.
        assertTrue(input.getHint().toString().contains("他的讨论"));

        // Setting the text is enough to start the search, with no submit.
        input.setText("dividend");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).toString().contains("keeps its dividend"));
        assertTrue(ProgramHost.visibleTexts(search).toString().contains("keeps its dividend"));
        // This post text must stay out of the results.
        assertFalse(ProgramHost.visibleTexts(search).toString().contains("20-day line"));
    }
}
