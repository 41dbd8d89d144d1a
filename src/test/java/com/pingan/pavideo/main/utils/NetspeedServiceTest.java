package com.pingan.pavideo.main.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The call screen's net-speed service: every five seconds it prints the bytes received per
 * second since the last reading, in b/s or kb/s, until it is stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetspeedServiceTest {

    @Test
    public void printsTheSpeedEveryFiveSecondsUntilStopped() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ServiceController<NetspeedService> service = Robolectric.buildService(NetspeedService.class).create();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            service.startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowTrafficStats.setTotalRxBytes(1000 + 5 * 4096);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ShadowTrafficStats.setTotalRxBytes(1000 + 5 * 4096 + 5 * 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            service.destroy();
            ShadowTrafficStats.setTotalRxBytes(100000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        } finally {
            System.setOut(out);
        }
        assertEquals("0b/s|4kb/s|300b/s", printed.toString().trim().replace(System.lineSeparator(), "|"));
    }

    @Test
    public void startedTwicePrintsOneSpeedEveryFiveSeconds() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ServiceController<NetspeedService> service = Robolectric.buildService(NetspeedService.class).create();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            service.startCommand(0, 1);
            service.startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowTrafficStats.setTotalRxBytes(1000 + 5 * 4096);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            service.destroy();
        } finally {
            System.setOut(out);
        }
        // each start reads at once; then one reading every five seconds
        assertEquals("0b/s|0b/s|4kb/s", printed.toString().trim().replace(System.lineSeparator(), "|"));
    }
}
