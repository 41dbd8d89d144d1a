/*
 * Opens the column screen for author 1002 and checks its header texts and the layout of its
 * see-through bar. A second test checks that signing in from pages opened over the column leaves
 * the column's list with a single header. That test walks the guest path by hand: the author's
 * picture, the author's follow button, the sign-in options, the phone sign-in form, then back to
 * the column.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OriginalColumnActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void authorsColumnShowsItsTitleAndArticles() throws Exception {
        Activity column = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), OriginalColumnActivity.class)
                .putExtra("extra_user_id", 1002L), 1500);
        String texts = ProgramHost.visibleTexts(column).toString();
        // The header must show the title, the author's name and the follower count, and the list
        // must show an article with its publish time.
        assertTrue(texts, texts.contains("Annual Report Notes") && texts.contains("value_reader")
                && texts.contains("1200 人关注") && texts.contains("Bank dividends") && texts.contains("发布于12-16 06:00"));
        // the bar lies over the list's top, and the header's title stands below it
        View bar = column.findViewById(R.id.transparentheader);
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        int[] titleAt = new int[2];
        bar.getLocationInWindow(barAt);
        column.findViewById(R.id.original_list).getLocationInWindow(listAt);
        column.findViewById(R.id.original_column_title).getLocationInWindow(titleAt);
        // Window coordinates are compared, so the views need not share a parent. With the bar at y
        // 0 and 56 high, the list must also start at 0 and the title at 56 or further down.
        assertTrue("bar " + barAt[1] + "-" + (barAt[1] + bar.getHeight()) + ", list from " + listAt[1] + ", title from " + titleAt[1],
                barAt[1] == listAt[1] && barAt[1] + bar.getHeight() <= titleAt[1]);
    }

    @Test
    public void aSignInFromAPageOverTheColumnLeavesItOneHeader() throws Exception {
        // Logging out first makes the follow button ask for a sign-in instead of following.
        UserSession.getInstance().logout();
        Activity column = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), OriginalColumnActivity.class)
                .putExtra("extra_user_id", 1002L), 1500);
        // the author's picture opens the author's page, whose 关注 asks a guest to sign in
        ProgramHost.tap(column.findViewById(R.id.original_author_profile));
        Activity author = ProgramHost.run(shadowOf(column).getNextStartedActivity(), 1000);
        ProgramHost.tap(author.findViewById(R.id.user_profile_follow));
        Activity options = ProgramHost.run(shadowOf(author).getNextStartedActivity(), 1000);
        ProgramHost.tap(options.findViewById(R.id.tv_login_by_phone_or_others));
        Activity login = ProgramHost.run(shadowOf(options).getNextStartedActivity(), 1000);
        type(login.findViewById(R.id.et_account), "13800000000");
        type(login.findViewById(R.id.et_password), "standin2026");
        ProgramHost.tap(login.findViewById(R.id.btn_login));
        // waitUntil's result is asserted, so a sign-in that never finishes fails here with this
        // message.
        assertTrue("the sign-in did not end", ProgramHost.waitUntil(login::isFinishing));
        author.onBackPressed();
        // the sign-in refreshed the column under the pages: its header's words stand once, the
        // title once there and once in the bar over it
        ProgramHost.waitUntil(ProgramHost::settled);
        List<String> texts = ProgramHost.visibleTexts(column);
        // Counting, not contains, is what catches a second header: a doubled header would show the
        // author's name twice and the title three times.
        assertTrue(texts.toString(), Collections.frequency(texts, "value_reader") == 1
                && Collections.frequency(texts, "Annual Report Notes") == 2);
        // Logs out again, so the session this sign-in made does not carry into later tests.
        UserSession.getInstance().logout();
    }

    /** Types into the field as a soft keyboard does, through its input connection. */
    private static void type(EditText field, String text) throws Exception {
        // The tap gives the field focus first; commitText with 1 leaves the cursor after the
        // inserted text.
        ProgramHost.tap(field);
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }
}
