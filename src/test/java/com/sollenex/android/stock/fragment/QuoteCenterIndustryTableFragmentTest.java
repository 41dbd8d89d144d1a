/*
 * Robolectric test that starts the test server before any test, then opens the industry table
 * fragment inside a single-fragment activity with a page type and sort argument, and checks the
 * texts it shows include its three column headings.
 */
package com.sollenex.android.stock.fragment;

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
public class QuoteCenterIndustryTableFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The industry table, opened as the market tab's industry titles open it, heads its columns. */
    @Test
    public void industryTableHeadsItsColumns() throws Exception {
        Bundle args = new Bundle();
        args.putString(QuoteCenterIndustryTableFragment.ARG_PAGE_TYPE, "SW2014");
        args.putString("arg_order_by", "percent");
        // The fragment is hosted through SingleFragmentActivity's intent, and the visible texts
        // are read once run returns, with no further wait.
        Activity table = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                QuoteCenterIndustryTableFragment.class, args), 2000);
        List<String> texts = ProgramHost.visibleTexts(table);
        // The visible texts serve as the failure message, so a failing run shows what the table
        // displayed.
        assertTrue(texts.toString(), texts.containsAll(List.of("名称", "涨跌幅", "领涨股")));
    }
}
