package com.pingan.pavideo.main.videorecoder.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pingan.paphone.GlobalConstants;
import com.pingan.pavideo.main.utils.MCPUtils;
import com.sollenex.android.ProgramHost;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import stubs.server.VideoSdkStandInServer;

/**
 * The recorder as a host drives it: a transaction, camera frames encoded into the mp4 until the
 * record timer ends it, and the video uploaded to the stand-in MCP storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaCodecManagerTest {

    private static void waitFor(BooleanSupplier condition) throws Exception {
        assertTrue(ProgramHost.waitUntil(condition::getAsBoolean));
    }

    @Test
    public void recordsFramesAndUploadsTheVideo() throws Exception {
        VideoSdkStandInServer server = VideoSdkStandInServer.start(0, 0);
        GlobalConstants.useServer(server.httpBase());
        // the microphone: a block of silence every 20 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Integer> audio = new CopyOnWriteArrayList<>();
        try {
            MediaCodecManager recorder = MediaCodecManager.getInstance();
            recorder.setVedioSize(MediaCodecManager.LOW_QUALITY_240P);
            CameraGLView camera = new CameraGLView(RuntimeEnvironment.getApplication());
            recorder.initCameraView(camera);
            MediaCodecManager.setRecorderCallback((code, obj) -> codes.add(code));
            recorder.setAudioDataCallBack((pcm, length) -> audio.add(length));
            recorder.startTransaction();
            MediaCodecManager.recorderCallback(1, "事务已启动");   // the host's side confirms the transaction
            MCPUtils.uploadResultId = "rec1";
            recorder.setRecordMins(2000);
            recorder.startRecording();
            assertTrue(MediaCodecManager.isRecording);

            File video = new File(recorder.getVideoFilePath());
            assertEquals("rec1.mp4", video.getName());
            for (int i = 0; i < 5; i++) {
                camera.onPreviewFrame(new byte[320 * 240 * 3 / 2], null);
                Thread.sleep(40);
            }
            waitFor(() -> video.length() > 0 && !audio.isEmpty());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));   // the record timer ends
            assertTrue(!MediaCodecManager.isRecording);
            assertTrue(codes.toString(), codes.contains(3));

            recorder.uploadFiles();
            waitFor(() -> codes.contains(5));
            assertTrue(server.uploads.get("rec1").length > 0);
            assertEquals("s", MCPUtils.uploadEndResult);
        } finally {
            MediaCodecManager.getInstance().stopTransaction();
            ShadowAudioRecord.clearSource();
            server.stop();
        }
    }
}
