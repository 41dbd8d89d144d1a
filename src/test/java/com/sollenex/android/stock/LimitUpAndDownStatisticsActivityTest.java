package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.dns.DnsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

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
        assertTrue(statistics.findViewById(R.id.chartView).getHeight() > 0);
    }

    /** With the host unreachable, the screen tells the app's network error, not the raw exception. */
    @Test
    public void unreachableHostShowsNetworkError() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DnsManager.getInstance().setApiBase("http://127.0.0.1:" + closed);
        try {
            LimitUpAndDownStatisticsActivity.start(caller);
            Activity statistics = ProgramHost.run(shadowOf(caller).getNextStartedActivity(), 3000);
            assertEquals(statistics.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            DnsManager.getInstance().setApiBase(System.getProperty("sollenex.api.base"));
        }
    }
}
