/*
 * Drives the video SDK against the video server started in setup and ProgramHost's server. The
 * test picks an environment, checks channels, opens the call screen, lets the agent answer, turns
 * the device and hangs up. Class setup points the SDK at the server through system properties and
 * trusts the server's key store. received scans the messages the server has collected, waitFor
 * turns ProgramHost.waitUntil into an assertion, and checkChannel turns the SDK's callbacks into a
 * return value.
 */
package com.solvator.video.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Button;

import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.VideoActivityNew;
import com.pingan.pavideo.jni.LDEngineDemo;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity.Msg;
import com.sollenex.android.ProgramHost;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubs.server.VideoSdkStandInServer;

/**
 * The video facade as an app calls it: environment, signed channel check, the call screen, which
 * calls the service's agent, and hanging up from it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)   // the JDK's TLS, on both sides of the report's HTTPS
public class PAKHVideoSdkTest {

    private static VideoSdkStandInServer server;

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
        server = VideoSdkStandInServer.start(0, 0);
        System.setProperty("pakh.video.server", server.httpBase());
        System.setProperty("pakh.video.ws", server.wsUrl());
        // The JDK reads these trust store properties when it builds its default TLS context, so
        // they are set here before any test opens a connection.
        System.setProperty("javax.net.ssl.trustStore", server.keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Fails the test when the wait returns false, instead of letting it go on.
        assertTrue(ProgramHost.waitUntil(condition::getAsBoolean));
    }

    /**
     * Type and sender must both match; a message of the right type from another sender does not
     * count.
     */
    private static boolean received(int type, String from) {
        for (Msg m : server.received) {
            if (m.getType() == type && m.getFrom().equals(from)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void checkChannelOpenCallAndHangUp() throws Exception {
        PAKHVideoSdk.setEnv(PAKHVideoSdk.UAT_OUT);
        // The channel-check URL must begin with the server base set in the properties, so setEnv
        // has to run after class setup.
        assertTrue(GlobalConstants.OPENACC_CHECK_CHANNEL_URL.startsWith(server.httpBase()));
        // Only channels registered on the server pass: chan9 is refused and chan1 accepted.
        server.channels.add("chan1");
        assertFalse(checkChannel("chan9"));
        assertTrue(checkChannel("chan1"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs after the passing check, and the intent it starts carries chan1 and oa1, the values
        // given to that check; the skin colour holds two colours joined by a colon, and the first
        // one becomes startColor.
        PAKHVideoSdk.openVideo(host, new Intent().putExtra("skinColor", "#ff112233:#ff445566"), 7);
        Intent call = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("chan1", call.getStringExtra("ownerId"));
        assertEquals("oa1", call.getStringExtra("userId"));
        assertEquals("#ff112233", call.getStringExtra("startColor"));
        assertTrue(call.getStringExtra("configJsonString").contains(VideoSdkStandInServer.AGENT));

        // Adding the sensor before the screen is built means it already exists when the screen
        // starts and can be sent events below.
        SensorManager sensors = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<VideoActivityNew> screen = Robolectric.buildActivity(VideoActivityNew.class, call).setup();
        waitFor(() -> ProgramHost.visibleTexts(screen.get()).contains("视频中"));   // the agent answered
        assertTrue(received(2, "oa1"));
        // the phone turns on its side: the orientation helper turns the engine's capture
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {-9.8f, 0, 0}).build());
        // The event carries -9.8 on the x axis and 0 on y and z; the engine API's two static
        // fields show the result of the turn.
        assertEquals(1, LDEngineDemo.LDVoiceEngAndroidAPI.orientation);
        assertEquals(180, LDEngineDemo.LDVoiceEngAndroidAPI.rotateCapturedFrames);

        // The first Button found in the window's view tree is the one clicked as hang-up.
        Button hangUp = findButton(screen.get().getWindow().getDecorView());
        // No report exists before the hang-up, so the report read below comes from this call.
        assertTrue(server.reports.isEmpty());
        hangUp.performClick();
        waitFor(() -> received(5, "oa1"));
        waitFor(() -> server.reports.size() > 0);   // the call's log report: gzip, as hex, in logContent
        String hex = new JSONObject(server.reports.get(0)).getString("logContent");
        // Two hex digits make one byte: "ff" parses to 255, and the cast keeps the low eight bits,
        // giving -1; an odd last digit would be dropped by the halving.
        byte[] gzip = new byte[hex.length() / 2];
        for (int i = 0; i < gzip.length; i++) {
            gzip[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The gzip stream is read to its end and decoded as UTF-8 before the JSON fragments are
        // searched.
        String log = new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), "UTF-8");
        assertTrue(log, log.contains("\"name\":\"videoEnd\",\"message\":\"挂断\"") && log.contains("\"sessionId\":\"oa1-")
                && log.contains("\"platform\":\"a\""));
        assertTrue(screen.get().isFinishing());
        assertEquals(PAKHVideoSdk.RESULT_CODE, shadowOf(screen.get()).getResultCode());
        // A default of -9 makes a missing error-code extra fail the check instead of reading as 0.
        assertEquals(0, shadowOf(screen.get()).getResultIntent().getIntExtra(PAKHVideoSdk.RET_ERROR_CODE, -9));
        // Takes the screen through the rest of its lifecycle so it is torn down at the end of the
        // test.
        screen.pause().stop().destroy();
    }

    private static boolean checkChannel(String channel) throws Exception {
        // Stays null until one of the callbacks runs; the atomic reference hands the value to the
        // test thread from whichever thread runs the callback.
        AtomicReference<Boolean> passed = new AtomicReference<>();
        PAKHVideoSdk.checkChannel(RuntimeEnvironment.getApplication(), "app1", "oa1", channel,
                new String[] {channel, "chan2"}, "code1", new PAKHVideoSdk.CheckChannelCallback() {
                    public void checkPassed() {
                        passed.set(true);
                    }

                    public void checkFailed() {
                        passed.set(false);
                    }
                });
        waitFor(() -> passed.get() != null);
        // Reached only after waitFor has seen a value, so the value is never null here.
        return passed.get();
    }

    /**
     * Depth-first, with children in order: a Button is returned at once; otherwise each child's
     * subtree is searched before the next child, and null comes back when the tree has no Button.
     */
    private static Button findButton(android.view.View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
