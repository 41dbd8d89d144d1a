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
public class PaidMentionFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void myPaidQuestionsShowWithTheCashIHold() throws Exception {
        Bundle args = new Bundle();
        args.putInt("extra_list_type", 0);
        Activity host = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                PaidMentionFragment.class, args), 1500);

        String texts = ProgramHost.visibleTexts(host).toString();
        assertTrue(texts, texts.contains("可用金额 12.50 元") && texts.contains("What payout ratio can a bank keep?"));
    }
}
