package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LimitUpAndDownStatisticsActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The market's rise-and-fall entrance opens the statistics, which show the server's counts. */
    @Test
    public void statisticsShowTheServersCounts() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LimitUpAndDownStatisticsActivity.start(caller);
        Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 500);
        for (int i = 0; i < 60 && !ProgramHost.visibleTexts(statistics).contains("2900"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> texts = ProgramHost.visibleTexts(statistics);
        assertTrue(texts.toString(), texts.containsAll(List.of("收盘", "2900", "1800", "56")));
    }
}
