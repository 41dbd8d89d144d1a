/*
 * Shows the camera preview on a SurfaceView and forwards each NV21 preview frame to a listener
 * and, when one is set, to the video encoder. The camera opens only once the view is resumed and
 * its surface exists, and it is released when either goes away, so onResume/onPause and the
 * surface callbacks may arrive in any order. The preview size is the one CameraUtils picks for a
 * width of videoSize*4/3. If it picks none, mWidth/mHeight keep their 4:3 starting values.
 */
package com.pingan.pavideo.main.videorecoder.encoder;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.utils.CameraUtils;

import java.io.IOException;

/**
 * The recorder's camera preview. Each NV21 preview frame goes to the YUVDataCallBack and, while
 * recording, to the video encoder. videoSize is the wanted preview height (240, 480 or 720) at
 * 4:3.
 */
public class CameraGLView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CameraGLView";
	/**
	 * Read by each new view's field initializers and again by every startPreview; 480 gives a
	 * 640x480 target.
	 */
	public static int videoSize = MediaCodecManager.MEDIUM_QUALITY_480P;
	private Camera mCamera;
	private int mCameraId = PAVideoSdkApiManager.getCameraIndex();
	private int mWidth = videoSize * 4 / 3;
	private int mHeight = videoSize;
	private boolean mSurfaceReady;
	private boolean mResumed;
	private YUVDataCallBack mYUVDataCallBack;
	private MediaVideoEncoder mVideoEncoder;

	public CameraGLView(Context context) {
		this(context, null);
	}

	public CameraGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public int getVideoWidth() {
		return mWidth;
	}

	public int getVideoHeight() {
		return mHeight;
	}

	public void onResume() {
		mResumed = true;
		startPreview();
	}

	public void onPause() {
		mResumed = false;
		stopPreview();
	}

	public void switchCamera() {
		// Flips camera id 0 to 1 and 1 to 0 when the device has more than one camera; otherwise
		// the same camera is reopened. The reopen only happens while resumed with a surface.
		mCameraId = Camera.getNumberOfCameras() > 1 ? 1 - mCameraId : mCameraId;
		stopPreview();
		startPreview();
	}

	public boolean turnLightON() {
		return setFlash(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public boolean turnLightOFF() {
		return setFlash(Camera.Parameters.FLASH_MODE_OFF);
	}

	private boolean setFlash(String mode) {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params = mCamera.getParameters();
		// Devices without a flash report null modes, and an unsupported mode returns false without
		// changing the camera.
		if (params.getSupportedFlashModes() == null || !params.getSupportedFlashModes().contains(mode)) {
			return false;
		}
		params.setFlashMode(mode);
		mCamera.setParameters(params);
		return true;
	}

	/**
	 * Frames flow only after this call. stopPreview clears the callback and a reopened camera has
	 * none, so the call must be repeated after a switch or resume.
	 */
	public void setPreviewCallback() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(this);
		}
	}

	public void removePreviewCallback() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
		}
	}

	public void setYUVDataCallBack(YUVDataCallBack yuvDataCallBack) {
		mYUVDataCallBack = yuvDataCallBack;
	}

	public void setVideoEncoder(MediaVideoEncoder encoder) {
		mVideoEncoder = encoder;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mYUVDataCallBack != null) {
			mYUVDataCallBack.yuvDataCallBack(data, mWidth, mHeight);
		}
		MediaVideoEncoder encoder = mVideoEncoder;
		if (encoder != null) {
			// The encoder gets a copy because it rewrites chroma bytes in place and consumes the
			// frame on another thread, while this same array already went to the YUV listener.
			encoder.frameAvailable(data.clone());
		}
	}

	private void startPreview() {
		// Needs both resumed and surface ready; a non-null camera means the preview already runs,
		// so repeated calls do nothing.
		if (!mResumed || !mSurfaceReady || mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open(mCameraId);
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size size = CameraUtils.getProximatPreviewSizes(mCamera, videoSize * 4 / 3);
			if (size != null) {
				mWidth = size.width;
				mHeight = size.height;
				params.setPreviewSize(mWidth, mHeight);
				mCamera.setParameters(params);
			}
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			PaPhoneLog.e(TAG, "startPreview", e);
			// On any failure the half-opened camera is released, so a later resume or surface
			// creation can try again.
			stopPreview();
		}
	}

	private void stopPreview() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		stopPreview();
	}
}
