/*
 * Checks that RichTextActivity refuses to send an article that has content but no title, and stays
 * open after showing a toast. Once a title is set, sending finishes the activity, and the status
 * list fetched for user_id 1001 holds both the title and the content. Sign-in comes first, and the
 * server reply is printed if the check fails.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RichTextActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void articleWithoutTitleIsRefusedThenPosts() throws Exception {
        PostStatusActivityTest.signIn();
        RichTextActivity activity = Robolectric.buildActivity(RichTextActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.rich_content)).setText("Payout ratios across ten banks");
        // With only content filled, the send must be refused, so the activity is still open after
        // the toast.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.rich_title)).setText("Bank payouts");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // The finish is waited for rather than assumed, so the server check below does not run
        // before the post.
        ProgramHost.waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        String held = PostStatusActivityTest.get("/statuses.json?user_id=1001");
        // The message argument prints the server reply when either text is absent.
        assertTrue(held, held.contains("Bank payouts") && held.contains("Payout ratios across ten banks"));
    }
}
