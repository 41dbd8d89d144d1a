package com.pingan.pavideo.crash.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pingan.paphone.GlobalConstants;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.utils.MCPUtils;
import com.sollenex.android.ProgramHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.VideoSdkStandInServer;

/**
 * The SDK's log: written to today's folder in its enciphered form, zipped and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaPhoneLogTest {

    @Test
    public void logWrittenEncipheredZippedAndUploaded() throws Exception {
        VideoSdkStandInServer server = VideoSdkStandInServer.start(0, 0);
        try {
            GlobalConstants.useServer(server.httpBase());
            GlobalVarHolder.wsUserId = "oa7";
            String today = DateUtils.getNowShortShortStr();
            File log = new File(PAVideoSdkApiManager.getLogRootPath() + today, "Log.txt");

            assertTrue(PaPhoneLog.getInstance().init());
            PaPhoneLog.w("LogTest", "call placed to agent001");
            ProgramHost.waitUntil(() -> log.length() > 0);
            PaPhoneLog.getInstance().dispose();
            byte[] written = Files.readAllBytes(log.toPath());
            String text = new String(written, "UTF-8").trim();
            assertTrue(text.length() > 20);
            assertFalse(text.contains("agent001"));
            assertTrue(text.matches("[0-9A-Fa-f]+"));

            MCPUtils.getIOBSTokenAndUploadTodaysLog();
            String key = "log-oa7-" + today;
            ProgramHost.waitUntil(() -> server.uploads.containsKey(key));
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploads.get(key)));
            ZipEntry entry = zip.getNextEntry();
            assertEquals(today + "/Log.txt", entry.getName());
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            zip.transferTo(content);
            assertArrayEquals(written, content.toByteArray());
        } finally {
            server.stop();
        }
    }
}
