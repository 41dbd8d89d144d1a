package com.sollenex.android.community;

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
        assertTrue(texts, texts.contains("Annual Report Notes") && texts.contains("value_reader")
                && texts.contains("1200 人关注") && texts.contains("Bank dividends") && texts.contains("发布于12-16 06:00"));
    }
}
