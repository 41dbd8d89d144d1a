/*
 * Checks that a signed-in user viewing the profile of replier 1002 sees the replier's name and
 * question price. It also checks that confirming starts PostStatusActivity with write type 5, and
 * that this editor opens and stays open. The server from ProgramHost is started once for the
 * class, and signIn runs before the profile is built.
 */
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

@RunWith(RobolectricTestRunner.class)
public class ReplierProfileActivityTest {

    /**
     * Runs once before all tests of the class, before any activity is built.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void paidQuestionOpensTheEditorForThatReplier() throws Exception {
        PostStatusActivityTest.signIn();
        Activity replier = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), ReplierProfileActivity.class)
                .putExtra("extra_user_id", 1002L), 1000);
        assertTrue(ProgramHost.visibleTexts(replier).contains("value_reader"));
        assertTrue(ProgramHost.visibleTexts(replier).contains("提问价格 100.00 元"));

        // Under Robolectric the click only records the started intent, so the editor is built from
        // that intent by hand below.
        replier.findViewById(R.id.replier_confirm).performClick();
        Intent ask = shadowOf(replier).getNextStartedActivity();
        assertEquals(PostStatusActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(5, ask.getIntExtra("extra_write_type", 0));
        Activity editor = ProgramHost.run(ask, 500);
        assertTrue(editor instanceof PostStatusActivity && !editor.isFinishing());
    }
}
