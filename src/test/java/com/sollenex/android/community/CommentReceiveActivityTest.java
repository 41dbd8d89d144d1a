package com.sollenex.android.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentReceiveActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void receivedCommentsShowWhoWroteWhat() throws Exception {
        PostStatusActivityTest.signIn();
        Activity received = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CommentReceiveActivity.class), 1500);
        String texts = ProgramHost.visibleTexts(received).toString();
        // comments on the user's own statuses only
        assertTrue(texts, texts.contains("value_reader") && texts.contains("Welcome aboard."));
        assertFalse(texts, texts.contains("The ratio has been steady for years."));
    }
}
