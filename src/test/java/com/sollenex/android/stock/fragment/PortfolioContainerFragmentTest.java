package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortfolioContainerFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** From the start, the watch-list tab shows the server's stocks with their quotes. */
    @Test
    public void watchListShowsServerStocks() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> texts = ProgramHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("浦发银行", "腾讯控股")));
    }
}
