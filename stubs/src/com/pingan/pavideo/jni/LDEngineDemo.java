package com.pingan.pavideo.jni;

/**
 * Stand-in for the video SDK's native call engine (JNI library), which is not served and does not
 * load on a JVM. It holds the engine's last settings and records the call statuses the SDK
 * reports, so the SDK's Java code runs; it captures and sends no audio or video.
 */
public class LDEngineDemo {

    /** The last status reported through outputAVCallStatus, and its value. */
    public static volatile int lastStatus;
    public static volatile Object lastStatusValue;

    public static void outputAVCallStatus(int status, Object value) {
        lastStatus = status;
        lastStatusValue = value;
    }

    /**
     * The engine's control API. Without a camera the local image is a grey NV21 frame of the
     * current capture size.
     */
    public static class LDVoiceEngAndroidAPI {
        public static volatile int orientation;
        public static volatile int rotateCapturedFrames;
        public static volatile int captureResolution;
        private static final int WIDTH = 320;
        private static final int HEIGHT = 240;

        public static void setOrientation(int orientation) {
            LDVoiceEngAndroidAPI.orientation = orientation;
        }

        public static void setRotateCapturedFrames(int degrees) {
            rotateCapturedFrames = degrees;
        }

        public static void SwitchCaptureResolution(int resolution) {
            captureResolution = resolution;
        }

        public static byte[] getLocalImageNv21(int resolution) {
            byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
            java.util.Arrays.fill(nv21, (byte) 128);
            return nv21;
        }

        public static String getNv21Wh() {
            return WIDTH + "," + HEIGHT;
        }
    }
}
