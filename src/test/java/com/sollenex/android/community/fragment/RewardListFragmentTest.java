package com.sollenex.android.community.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void commentRewardsShowWhoGaveHowMuch() throws Exception {
        // opened as the comment action sheet's reward-list entry opens it
        Bundle args = new Bundle();
        args.putLong("extra_status_id", 7001L);
        args.putBoolean("extra_is_status_reward", false);
        Activity shown = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), RewardListFragment.class, args), 1500);
        String texts = ProgramHost.visibleTexts(shown).toString();
        assertTrue(texts, texts.contains("value_reader") && texts.contains("￥12.34"));
    }
}
