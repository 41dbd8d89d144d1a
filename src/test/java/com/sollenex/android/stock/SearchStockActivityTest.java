/*
 * Opens the chat's stock picker against the test server and checks that two watch-list entries
 * appear among its visible texts, each written as name followed by symbol in parentheses.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchStockActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The chat's stock picker lists the watch-list's stocks by name and symbol. */
    @Test
    public void pickerListsWatchedStocksByName() throws Exception {
        Activity picker = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SearchStockActivity.class), 2000);
        List<String> texts = ProgramHost.visibleTexts(picker);
        // containsAll ignores order and extra texts, so the picker may list the two entries
        // anywhere and show other rows too.
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行(SH600000)", "腾讯控股(00700)")));
    }
}
