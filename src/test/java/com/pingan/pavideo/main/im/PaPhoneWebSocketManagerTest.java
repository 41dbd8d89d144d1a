package com.pingan.pavideo.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.Message;

import com.pingan.paphone.GlobalConstants;
import com.pingan.pavideo.jni.LDEngineDemo;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity.Msg;
import com.pingan.pavideo.main.im.receipt.SendMsgQueue;
import com.pingan.pavideo.main.utils.CameraUtils;
import com.sollenex.android.ProgramHost;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.videoengine.VideoCaptureAndroid;

import stubs.server.VideoSdkStandInServer;

/**
 * The SDK's call signalling against the stand-in signalling server: connect, heartbeat, a message
 * and its receipt, and the resend of a message whose receipt was lost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaPhoneWebSocketManagerTest {

    private static VideoSdkStandInServer server;
    private final List<Object[]> events = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        server = VideoSdkStandInServer.start(0, 0);
        System.setProperty("pakh.video.server", server.httpBase());
        System.setProperty("pakh.video.ws", server.wsUrl());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.stop();
    }

    @Before
    public void connect() throws Exception {
        server.received.clear();
        GlobalConstants.useServer(server.httpBase());
        HeartBeatUtils.setHeartbeatDelay(1);
        PAVideoSdkApiManager.getInstance(RuntimeEnvironment.getApplication()).init("app1", "user1",
                (type, obj) -> events.add(new Object[] {type, obj}));
        waitFor(() -> has(1003, "200"));
    }

    @After
    public void release() {
        PAVideoSdkApiManager.getInstance(RuntimeEnvironment.getApplication()).release();
        HeartBeatUtils.stopHeartbeats();
    }

    private boolean has(int type, Object obj) {
        for (Object[] e : events) {
            if (e[0].equals(type) && (obj == null || obj.equals(e[1]) || e[1] instanceof Msg && obj.equals(((Msg) e[1]).getData()))) {
                return true;
            }
        }
        return false;
    }

    private static int received(int type, String from) {
        int n = 0;
        for (Msg m : server.received) {
            n += m.getType() == type && m.getFrom().equals(from) ? 1 : 0;
        }
        return n;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        assertTrue(ProgramHost.waitUntil(condition::getAsBoolean));
    }

    /** As waitFor, within ProgramHost.BOUND, with the main looper kept still: what it would run is what the test awaits. */
    private static void waitStill(ProgramHost.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + ProgramHost.BOUND;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.holds());
    }

    /** Whether the receipt (type 200) of a remote message (type 9) that the server got waits on the main looper for the handler. */
    private static boolean receiptQueued() throws Exception {
        synchronized (Looper.getMainLooper().getQueue()) {
            for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getTarget() == PaPhoneWebSocketHandler.getInstance() && m.what == PaPhoneWebSocketHandler.WS_HANDLER_ONMESSAGE_BUF) {
                    Msg receipt = Msg.parseFrom(((ByteBuffer) m.obj).duplicate());
                    if (receipt.getType() == 200 && server.received.stream().anyMatch(sent -> sent.getType() == 9
                            && sent.getSeq() == receipt.getSeq() && sent.getTime() == receipt.getTime())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The frame of the sent message's receipt while it waits on the main looper for the handler, else null. */
    private static Object queuedReceiptOf(Msg sent) throws Exception {
        synchronized (Looper.getMainLooper().getQueue()) {
            for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getTarget() == PaPhoneWebSocketHandler.getInstance() && m.what == PaPhoneWebSocketHandler.WS_HANDLER_ONMESSAGE_BUF) {
                    Msg receipt = Msg.parseFrom(((ByteBuffer) m.obj).duplicate());
                    if (receipt.getType() == 200 && receipt.getSeq() == sent.getSeq() && receipt.getTime() == sent.getTime()) {
                        return m.obj;
                    }
                }
            }
        }
        return null;
    }

    private static List<Msg> remoteSent() {
        return server.received.stream().filter(m -> m.getType() == 9).collect(Collectors.toList());
    }

    @Test
    public void connectBeatAndMessageWithReceipt() throws Exception {
        assertTrue(PAVideoSdkApiManager.getAuthFlag());
        waitFor(() -> received(0, "user1") > 0);

        PaPhoneWebSocketManager.getInstance().sendCommonMsg("app1", "user1", "app1", VideoSdkStandInServer.AGENT, "hello");
        // the agent echoes it; the echo is passed up and gets our receipt
        waitFor(() -> has(1, "hello"));
        waitFor(() -> received(200, "user1") > 0);
        assertTrue(received(201, "user1") > 0);   // trying went out before the message
    }

    @Test
    public void messageAfterDisconnectIsOnlyLogged() throws Exception {
        PaPhoneWebSocketManager.getInstance().disconnectWs();
        // no connection any more: only logged, the caller goes on
        PaPhoneWebSocketManager.getInstance().sendMessage(VideoSdkStandInServer.AGENT, "hello");
    }

    @Test
    public void photoRequestSendsThePhoto() throws Exception {
        PAVideoSdkApiManager.getInstance(RuntimeEnvironment.getApplication()).callOut("app1", VideoSdkStandInServer.AGENT);
        waitFor(() -> has(3, "1"));
        VideoCaptureAndroid.cameraCurrent = Camera.open(1);   // the engine's capture camera
        shadowOf(VideoCaptureAndroid.cameraCurrent.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        try {
            // the request comes back to us through the server: photo for "abc", uploaded
            PaPhoneWebSocketManager.getInstance().sendRemoteMsg("app1", "user1", "app1", "user1", "abc|Y");
            waitFor(() -> server.received.stream().anyMatch(m -> m.getType() == 8 && m.getTo().equals("abc")
                    && m.getPFile().getData().size() > 0));
            waitFor(() -> CameraUtils.photoThread == null);
            assertEquals(25, LDEngineDemo.lastStatus);   // the photo handed to the engine
            assertEquals(GlobalVarHolder.videoSizeType, LDEngineDemo.LDVoiceEngAndroidAPI.captureResolution);
        } finally {
            VideoCaptureAndroid.cameraCurrent = null;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageWhoseReceiptIsLostIsSentAgain() throws Exception {
        SendMsgQueue.getInstance().setFirstMsg(false);
        SendMsgQueue.getInstance().setNeedRetry(true);
        PaPhoneWebSocketManager.getInstance().sendRemoteMsg("app1", "user1", "app1", VideoSdkStandInServer.AGENT, "photo|N");
        waitStill(PaPhoneWebSocketManagerTest::receiptQueued);
        // the receipt is lost: dropped before the handler sees it
        PaPhoneWebSocketHandler.getInstance().removeMessages(PaPhoneWebSocketHandler.WS_HANDLER_ONMESSAGE_BUF);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received(9, "user1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));   // first resend after 1 s
        // its receipt has come: it waits for the handler, or the handler took it as it came and let the message go
        waitStill(() -> received(9, "user1") > 1 && (receiptQueued()
                || ((List<Msg>) ReflectionHelpers.getField(SendMsgQueue.getInstance(), "queue")).stream().noneMatch(m -> m.getType() == 9)));
        assertEquals(2, received(9, "user1"));
        shadowOf(Looper.getMainLooper()).idle();   // this receipt arrives and ends the retries
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // a message sent after those 3 s reaches the server behind any resend
        PaPhoneWebSocketManager.getInstance().sendAckMsg("app1", VideoSdkStandInServer.AGENT);
        waitFor(() -> received(202, "user1") > 0);
        assertEquals(2, received(9, "user1"));
    }

    @Test
    public void eachMessageSentBeforeTheFirstReceiptIsSentAgainWhenItsReceiptIsLost() throws Exception {
        // as after connecting: retries wait for the first receipt
        SendMsgQueue.getInstance().setFirstMsg(true);
        SendMsgQueue.getInstance().setNeedRetry(false);
        PaPhoneWebSocketManager.getInstance().sendRemoteMsg("app1", "user1", "app1", VideoSdkStandInServer.AGENT, "photo|N");
        PaPhoneWebSocketManager.getInstance().sendRemoteMsg("app1", "user1", "app1", VideoSdkStandInServer.AGENT, "photo|N");
        waitStill(() -> remoteSent().size() == 2 && queuedReceiptOf(remoteSent().get(0)) != null && queuedReceiptOf(remoteSent().get(1)) != null);
        // the second receipt is lost; the first one turns the retries on
        PaPhoneWebSocketHandler.getInstance().removeMessages(PaPhoneWebSocketHandler.WS_HANDLER_ONMESSAGE_BUF, queuedReceiptOf(remoteSent().get(1)));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));   // first resend after 1 s
        waitStill(() -> received(9, "user1") > 2);
        assertEquals(3, received(9, "user1"));
        waitStill(() -> queuedReceiptOf(remoteSent().get(2)) != null);
        shadowOf(Looper.getMainLooper()).idle();   // its receipt ends the retries
    }
}
