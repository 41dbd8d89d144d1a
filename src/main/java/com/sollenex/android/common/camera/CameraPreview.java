/*
 * SurfaceView that owns one android.hardware.Camera and tracks whether its surface exists and
 * whether a preview is running. startPreview opens the camera for the configured facing and
 * attaches it only once the surface is ready. surfaceCreated resumes a pending start, and
 * surfaceDestroyed releases the camera. switchCamera releases the camera, flips the facing and
 * starts again; open or attach failures go to the fail listener.
 */
package com.sollenex.android.common.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Live camera preview for CameraFragment. The camera opens on startPreview and is released when
 * the surface goes away; a camera that cannot be opened is reported to the fail listener.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnCameraOpenFailListener {
        void onCameraOpenFail();
    }

    private Camera camera;
    private CameraSetting cameraSetting = new CameraSetting();
    private OnCameraOpenFailListener openFailListener;
    private boolean surfaceReady;
    /**
     * True only between a successful startPreview and the next stop or release.
     */
    private boolean cameraReady;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraOpenFailListener(OnCameraOpenFailListener listener) {
        this.openFailListener = listener;
    }

    public void setCameraSetting(CameraSetting cameraSetting) {
        this.cameraSetting = cameraSetting;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isCameraReady() {
        return cameraReady;
    }

    public void startPreview() {
        if (camera == null) {
            try {
                // Camera.open throws a RuntimeException when the camera is busy or missing; the
                // listener is told and camera stays null.
                camera = Camera.open(cameraIndex(cameraSetting.getFacing()));
            } catch (RuntimeException e) {
                camera = null;
                if (openFailListener != null) {
                    openFailListener.onCameraOpenFail();
                }
                return;
            }
            camera.setDisplayOrientation(getCameraRotate());
        }
        // Without a surface the camera stays open; surfaceCreated then calls startPreview again
        // because camera is non-null.
        if (!surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            cameraReady = true;
        } catch (Exception e) {
            // Any failure here closes the camera before it is reported, so a later startPreview
            // opens it afresh.
            releaseCamera();
            if (openFailListener != null) {
                openFailListener.onCameraOpenFail();
            }
        }
    }

    public void stopPreview() {
        cameraReady = false;
        // Only the preview stops; the camera stays held, so startPreview attaches it again without
        // reopening it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void switchCamera() {
        releaseCamera();
        // Any facing other than back becomes back.
        cameraSetting.setFacing(cameraSetting.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        startPreview();
    }

    /**
     * Degrees the camera image is turned against the screen, as setDisplayOrientation wants them.
     */
    public int getCameraRotate() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex(cameraSetting.getFacing()), info);
        int degrees = 0;
        if (getContext() instanceof Activity) {
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: break;
            }
        }
        // With display rotation 0, a front camera with orientation 270 gives (360 - 270) % 360 =
        // 90, and a back camera with orientation 90 gives (90 - 0 + 360) % 360 = 90; the front
        // formula also undoes the mirrored image.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int cameraIndex(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // When no camera has that facing, index 0 is used.
        return 0;
    }

    private void releaseCamera() {
        cameraReady = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera is released whenever the surface goes away; since surfaceCreated then finds
        // camera null, the owner must call startPreview again to resume.
        releaseCamera();
    }
}
