/*
 * Opens PaidMentionFragment in SingleFragmentActivity with extra_list_type 0 and then 1, and
 * checks the lists the local server fills. Type 0 must show the "可用金额 12.50 元" line together with
 * a paid question. Type 1 must show two answers, with the newer one ahead of the older.
 */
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

import java.util.List;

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

    /** My paid answers list newest first. */
    @Test
    public void myPaidAnswersFollowTheSortOrder() throws Exception {
        Bundle args = new Bundle();
        args.putInt("extra_list_type", 1);
        Activity host = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                PaidMentionFragment.class, args), 1500);
        String newer = "Hold it through the ex-dividend day.";
        String older = "招商银行: its payout has risen for years.";
        List<String> texts = ProgramHost.visibleTexts(host);
        // indexOf returns -1 when a text is missing, so the first check stops a missing newer
        // answer from passing, and a missing older answer gives -1 and fails the order check.
        assertTrue(texts.toString(), texts.indexOf(newer) >= 0 && texts.indexOf(newer) < texts.indexOf(older));
    }
}
