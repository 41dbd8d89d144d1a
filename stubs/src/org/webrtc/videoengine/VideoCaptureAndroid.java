// Stand-in for the call engine's camera capture class (part of the native engine, not served).
package org.webrtc.videoengine;

import android.hardware.Camera;

/**
 * Stand-in for the call engine's camera capture class (part of the native engine, not served).
 * It only holds the camera in use, which stays null while no capture runs.
 */
public class VideoCaptureAndroid {
    public static Camera cameraCurrent;
}
