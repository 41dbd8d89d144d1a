package com.sollenex.android.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicSearchActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aKeywordFindsTheTopicsThatHoldIt() throws Exception {
        Activity search = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class), 500);
        ((SNBSearchView) search.findViewById(R.id.search_view)).getInputView().setText("hk");
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(search).contains("Hong Kong tech"));
        assertTrue(ProgramHost.visibleTexts(search).toString(), ProgramHost.visibleTexts(search).contains("Hong Kong tech"));
        assertFalse(ProgramHost.visibleTexts(search).contains("Bank dividends"));
    }
}
