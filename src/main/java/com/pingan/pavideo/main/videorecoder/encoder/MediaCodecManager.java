/*
 * Runs one camera recording session as a step machine kept in static fields. startTransaction
 * clears the output folder. A recorderCallback with code 1 then marks the transaction active.
 * startRecording wires a muxer to video and audio encoders and arms a countdown, and stopRecording
 * tears them down and checks the resulting .mp4. uploadFiles then sends the video through
 * MCPUtils, and stopTransaction resets everything. Each phase reports integer codes to one static
 * RecorderCallback and writes "s" or "f" into MCPUtils.setUploadResult. Calls made out of this
 * order report code 400 or are ignored.
 */
package com.pingan.pavideo.main.videorecoder.encoder;

import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.http.RequestListener;
import com.pingan.pavideo.crash.utils.FileUtils;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.utils.CountDownTimer;
import com.pingan.pavideo.main.utils.MCPUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaCodecManager {
	private static final String TAG = "MediaCodecManager";
	private static final boolean DEBUG = false;

	private static MediaCodecManager mediaCodecManager;

	/**
	 * Steps are compared numerically, so a check such as recordStep < STEP_TRANSACTION_S rejects
	 * both the idle and the just-started steps.
	 */
	private static final int STEP_NORMAL = 0;//--初始、闲置态
	private static final int STEP_START_TRANSACTION = 1;//--开始事务
	private static final int STEP_TRANSACTION_S = 2;//--事务已启动
	private static final int STEP_INIT = 3;//--初始化
	private static final int STEP_START_RECORD = 4;//--开始录制
	private static final int STEP_RECORD_S = 5;//--录制完成
	private static final int STEP_RECORD_F = 6;//--录制异常失败
	private static final int STEP_START_UPLOAD = 7;//--开始上传
	private static final int STEP_UPLOAD_S = 8;//--上传完成
	private static final int STEP_UPLOAD_F = 9;//--上传失败异常
	/**
	 * Static, so the step is shared by every caller of getInstance and by the static
	 * recorderCallback method.
	 */
	private static int recordStep = STEP_NORMAL;

	public static final int LOW_QUALITY_240P = 240;
	public static final int MEDIUM_QUALITY_480P = 480;
	public static final int HIGH_QUALITY_720P = 720;

	public static boolean isRecording = false;
	public static boolean isSetOutPath = false;
	private static String remark = "";
	public static int isAudioUpload = 0;//--0:未开始上传，1:上传成功，2:上传失败
	public static int isVideoUpload = 0;//--0:未开始上传，1:上传成功，2:上传失败

	private static boolean isStart = false;
	private MediaMuxerWrapper mMuxer;
	private CameraGLView mCameraView;
	static RecorderCallback recorderCallback;
	private MediaAudioEncoder mediaAudioEncoder;
	boolean isOpenLight = false;
	/**
	 * Recording time limit in milliseconds used by the countdown; 180000 ms is three minutes.
	 */
	public long mins = 180000L;

	private CountDownTimer recordTimer;

	/**
	 * Creates the instance on first use and returns the same one afterwards.
	 */
	public static MediaCodecManager getInstance() {
		if (mediaCodecManager == null)
			mediaCodecManager = new MediaCodecManager();
		return mediaCodecManager;
	}

	/**
	 * Must run before any method that dereferences mCameraView, such as startRecording,
	 * switchCamera or turnLight.
	 */
	public void initCameraView(CameraGLView cameraView) {
		PaPhoneLog.d(TAG, "initCameraView");
		mCameraView = cameraView;
	}

	/**
	 * 开始录制，生产视频
	 */
	public void startRecording() {
		PaPhoneLog.d(TAG, "startRecording:step=" + recordStep);
		if (recordStep < STEP_TRANSACTION_S) {
			recorderCallback(400, "事务未启动");
			return;
		}
		// A second start while recording is ignored without any callback.
		if (isRecording) {
			PaPhoneLog.d(TAG, "startRecording:isRecording=" + isRecording);
			return;
		}
		isAudioUpload = 0;
		isVideoUpload = 0;
		try {
			// Reapplies the current output folder with the upload id as the file name, so the
			// video lands at folder/id.mp4.
			setOutPath(MediaMuxerWrapper.mOutputPath,
					MCPUtils.uploadResultId);
			mMuxer = new MediaMuxerWrapper(".mp4");
			// The video encoder is not kept here; the listener receives it in onPrepared and hands
			// it to the camera view.
			new MediaVideoEncoder(mMuxer, mMediaEncoderListener,
					mCameraView.getVideoWidth(), mCameraView.getVideoHeight());
			mediaAudioEncoder = new MediaAudioEncoder(mMuxer,
					mMediaEncoderListener);
			if (audioDataCallBack != null) {
				mediaAudioEncoder.setAudioDataCallBack(audioDataCallBack);
			}
			// The muxer is prepared before it is started.
			mMuxer.prepare();
			mMuxer.startRecording();

			isRecording = true;
			mCameraView.setPreviewCallback();

			// ---------开启一个倒计时----------
			recordStep = STEP_START_RECORD;
			// The timer runs for mins with 5-second ticks that do nothing; onFinish stops
			// recording, so with the default the recording ends after 180000 ms.
			recordTimer = new CountDownTimer(mins, 5 * 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					stopRecording();
					PaPhoneLog.i(TAG, "countdown---");
				}
			};
			recordTimer.start();
			MCPUtils.setUploadResult("s", null, null, null);
		} catch (final IOException e) {
			PaPhoneLog.e(TAG, "startRecording:IOException", e);
			recordStep = STEP_RECORD_F;
			MCPUtils.setUploadResult(null, "f", null, null);
			recorderCallback(4, "开始录制失败");
			if (mMuxer != null) {
				mMuxer.stopRecording();
				mMuxer = null;
			}
		} catch (Exception e) {
			PaPhoneLog.e(TAG, "startRecording:Exception", e);
			recordStep = STEP_RECORD_F;
			MCPUtils.setUploadResult(null, "f", null, null);
			recorderCallback(4, "开始录制失败");
			if (mMuxer != null) {
				mMuxer.stopRecording();
				mMuxer = null;
			}
		}
	}

	/**
	 * 停止录制
	 */
	public int stopRecording() {
		// Returns 1 when no transaction is active, 0 when nothing is recording, and 2 otherwise,
		// including after an exception.
		try {
			PaPhoneLog.d(TAG, "stopRecording:mMuxer=" + mMuxer + "-step=" + recordStep);
			if (recordStep < STEP_TRANSACTION_S) {
				recorderCallback(400, "事务未启动");
				return 1;
			}
			if (!isRecording) {
				PaPhoneLog.d(TAG, "stopRecording:isRecording=" + isRecording);
				return 0;
			}

			if (mMuxer != null) {
				// The preview callback is removed before the muxer stops, so no further frames are
				// pushed into it.
				mCameraView.removePreviewCallback();
				mMuxer.stopRecording();
				mMuxer = null;
			}

			if (recordTimer != null)
				recordTimer.cancel();
			isSetOutPath = false;
			isRecording = false;
			mins = 180000L;//--录制过程时，如果中途调用停止录制了，再次启动录制限时为默认值，而不是前面设置的值
			checkRecordFiles();
		} catch (Exception e) {
			MCPUtils.setUploadResult(null, "f", null, null);
			recorderCallback(4, "视频生成失败");
			e.printStackTrace();
			PaPhoneLog.e(TAG, "stopRecording:Exception", e);
		}
		return 2;
	}

	/**
	 * Judges the recording by the size of the expected .mp4: zero or less gives step RECORD_F and
	 * code 4, anything larger gives step RECORD_S and code 3. The path is rebuilt from the static
	 * output fields, so they must be unchanged since startRecording.
	 */
	private void checkRecordFiles() {
		long videoSize = FileUtils.getFileSize(new File(getVideoFilePath()));
		if (videoSize <= 0) {
			recordStep = STEP_RECORD_F;
			remark = "视频生成失败";
			recorderCallback(4, "视频生成失败");
			MCPUtils.setUploadResult(null, "f", null, null);
		} else {
			recordStep = STEP_RECORD_S;
			remark = "";
			recorderCallback(3, remark);
			MCPUtils.setUploadResult(null, "s", null, null);
		}
	}

	/**
	 * 开始上传文件
	 */
	public void uploadFiles() {
		PaPhoneLog.d(TAG, "uploadFiles--recordStep=" + recordStep);
		// Allowed only after a successful recording or a failed upload, which makes a failed
		// upload retryable.
		if (recordStep != STEP_RECORD_S && recordStep != STEP_UPLOAD_F) {
			recorderCallback(400, "没有需要上传的文件");
			return;
		}
		MCPUtils.setUploadResult(null, null, "s", null);
		// When the video is already uploaded, nothing is sent and no callback fires.
		if (isVideoUpload != 1) {
			MCPUtils.uploadRecordFileWithIOBS(MCPUtils.uploadResultId, 0, new RequestListener() {
				@Override
				public void onSuccess(int statusCode, String response) {
					// Success with any status other than 200 changes no flag and sends no
					// callback.
					if (statusCode == 200) {
						PaPhoneLog.d(TAG, "视频上传成功-code=" + statusCode + "--s=" + response);
						PaPhoneLog.d(TAG, "isisAudioUpload=" + isAudioUpload + "-isVideoUpload=" + isVideoUpload);
						isVideoUpload = 1;
						recordStep = STEP_UPLOAD_S;
						remark = "";
						MCPUtils.setUploadResult(null, null, null, "s");
						recorderCallback(5, remark);
					}
				}

				@Override
				public void onProgress(double total, double written) {
					// Sends the percentage as a string: 2500000 written of 10000000 total gives
					// "25".
					recorderCallback(7,
							"" + (int) (written / total * 100));
				}

				@Override
				public void onError(String errorMsg, NetworkResponse networkResponse) {
					PaPhoneLog.d(TAG, "视频上传失败-onError-errorMsg=" + errorMsg + "--networkResponse=" + networkResponse);
					PaPhoneLog.d(TAG, "isisAudioUpload=" + isAudioUpload + "-isVideoUpload=" + isVideoUpload);
					isVideoUpload = 2;
					// Setting UPLOAD_F lets a later uploadFiles call try again.
					recordStep = STEP_UPLOAD_F;
					remark = "视频上传失败";
					recorderCallback(6, remark);
					MCPUtils.setUploadResult(null, null, null, "f");
				}
			});
		}
	}

	public void cameraViewResume() {
		PaPhoneLog.d(TAG, "cameraViewResume:");
		mCameraView.onResume();
	}

	public void cameraViewPause() {
		PaPhoneLog.v(TAG, "cameraViewPause:");
		// Pausing stops recording first, which runs the file check and its callbacks.
		stopRecording();
		mCameraView.onPause();
	}

	/**
	 * 设置视频分辨率大小
	 */
	public void setVedioSize(int videoSize) {
		PaPhoneLog.d(TAG, "setVedioSize-videoSize=" + videoSize);
		// Stored in a static field on CameraGLView rather than on this manager.
		CameraGLView.videoSize = videoSize;
	}

	/**
	 * 设置视频，音频保存的路径
	 */
	public void setOutPath(String outputPath, String filename) {
		PaPhoneLog.d(TAG, "setOutPath-outputPath=" + outputPath + "-fileName=" + filename);
		isSetOutPath = true;
		MediaMuxerWrapper.mOutputPath = outputPath;
		MediaMuxerWrapper.FILE_NAME = filename;
	}

	/**
	 * Joins folder and name with the platform separator: folder "/x" and name "abc" give "/x/abc",
	 * then ".mp4" or "-srca.pcm" is appended.
	 */
	private String getOutPath() {
		String mOutputPath = MediaMuxerWrapper.mOutputPath + File.separator
				+ MediaMuxerWrapper.FILE_NAME;
		PaPhoneLog.d(TAG, "getOutPath-outpath=" + mOutputPath);
		return mOutputPath;
	}

	public String getVideoFilePath() {
		return getOutPath() + ".mp4";
	}

	public String getAudioFilePath() {
		return getOutPath() + "-srca.pcm";
	}

	/**
	 * 切换前后摄像头
	 */
	public void switchCamera() {
		PaPhoneLog.d(TAG, "switchCamera--isRecording="+isRecording);
		// Camera switching is ignored while a recording runs.
		if (!isRecording) {
			mCameraView.switchCamera();
		}
	}

	/**
	 * 打开或关闭闪光灯
	 */
	public boolean turnLight() {
		PaPhoneLog.d(TAG, "turnLight--isRecording="+isRecording);
		// The flag flips before the camera call, whatever that call returns.
		if (!isOpenLight) {
			isOpenLight = true;
			return mCameraView.turnLightON();
		} else {
			isOpenLight = false;
			return mCameraView.turnLightOFF();
		}
	}

	/**
	 * manage callback
	 */
	public void setYUVdataCallBack(YUVDataCallBack yuvDataCallBack) {
		PaPhoneLog.d(TAG, "manager-setYUVdataCallBack");
		mCameraView.setYUVDataCallBack(yuvDataCallBack);
	}

	private AudioDataCallBack audioDataCallBack;
	/**
	 * Kept until the next startRecording, which passes it to the new audio encoder, so it must be
	 * set before starting.
	 */
	public void setAudioDataCallBack(AudioDataCallBack audioDataCallBack) {
		PaPhoneLog.d(TAG, "manager-setAudioDataCallBack");
		this.audioDataCallBack = audioDataCallBack;
	}

	public void startTransaction() {
		PaPhoneLog.d(TAG, "startTransaction-recordStep=" + recordStep);
		// An unauthenticated SDK reports 400 but does not return. Because the step is still NORMAL
		// here, recorderCallback drops that report.
		if (!PAVideoSdkApiManager.getAuthFlag()) {
			recorderCallback(400, "SDK未认证");
		}
		// Only an idle manager may start a transaction; otherwise code 0 is reported.
		if (recordStep != STEP_NORMAL) {
			recorderCallback(0, "已有正在执行中的事务");
			return;
		}
		// Deletes the whole output folder, removing files from any earlier session.
		FileUtils.deleteDir(new File(MediaMuxerWrapper.mOutputPath));
		recordStep = STEP_START_TRANSACTION;
		MCPUtils.setUploadResult(null, null, null, null);
	}

	public void stopTransaction() {
		PaPhoneLog.d(TAG, "stopTransaction");
		MCPUtils.getIOBSTokenAndUploadTodaysLog();
		// Reports 400 when no transaction is active but still resets the step, the upload flags
		// and the upload id.
		if (recordStep < STEP_TRANSACTION_S) {
			recorderCallback(400, "事务未启动");
		}
		isVideoUpload = 0;
		isAudioUpload = 0;
		recordStep = STEP_NORMAL;
		MCPUtils.uploadResultId = null;
	}

	public static void setRecorderCallback(RecorderCallback recorderCallback) {
		PaPhoneLog.d(TAG, "setRecorderCallback-callBack=" + recorderCallback);
		MediaCodecManager.recorderCallback = recorderCallback;
	}

	/**
	 * Drops the event when no listener is set or the step is NORMAL. Code 1 advances the step to
	 * TRANSACTION_S and code 2 returns it to NORMAL before the event is forwarded. Codes 7 and 8
	 * skip the second log line.
	 */
	public static void recorderCallback(int code, Object data) {
		PaPhoneLog.d(TAG, "recorderCallback--code="+code+",obj=="+data);
		if (recorderCallback == null)
			return;
		if (recordStep < STEP_START_TRANSACTION)
			return;

		if (code != 7 && code != 8)
			PaPhoneLog.d(TAG, "recorderCallback-" + code + "-obj" + data);

		if (code == 1) {
			recordStep = STEP_TRANSACTION_S;
		} else if (code == 2) {
			recordStep = STEP_NORMAL;
		}
		recorderCallback.recorderCallback(code, data);
	}

	/**
	 * Applies from the next startRecording, and stopRecording resets it to 180000.
	 */
	public void setRecordMins(long mins_) {
		PaPhoneLog.d(TAG, "setRecordMins-" + mins_);
		mins = mins_;
	}

	/**
	 * Attaches the video encoder to the camera view once it is prepared and detaches it when it
	 * stops; other encoders are ignored.
	 */
	private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
		@Override
		public void onPrepared(final MediaEncoder encoder) {
			PaPhoneLog.d(TAG, "onPrepared:encoder=" + encoder);
			if (encoder instanceof MediaVideoEncoder)
				mCameraView.setVideoEncoder((MediaVideoEncoder) encoder);
		}

		@Override
		public void onStopped(final MediaEncoder encoder) {
			PaPhoneLog.d(TAG, "onStopped:encoder=" + encoder);
			if (encoder instanceof MediaVideoEncoder)
				mCameraView.setVideoEncoder(null);
		}
	};

	/**
	 * Reads "key" from the JSON response body. A key ending in "-srca" marks the audio as uploaded
	 * and deletes the audio file; any other key does the same for the video. Code 5 fires only
	 * once both flags are 1. Malformed JSON leaves the key null, so no flag changes, and progress
	 * and errors are only logged.
	 */
	class RecoderUploadListener implements RequestListener {
		@Override
		public void onSuccess(int statusCode, String response) {
			if (statusCode == 200) {
				String key = null;
				if (response != null) {
					try {
						key = new JSONObject(response).getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (key != null) {
					boolean result;
					if (key.endsWith("-srca")) {
						isAudioUpload = 1;
						result = FileUtils.deleteFile(getAudioFilePath());
					} else {
						isVideoUpload = 1;
						result = FileUtils.deleteFile(getVideoFilePath());
					}
					PaPhoneLog.d(TAG, "RecoderUploadListener-上传完成，删除文件结果-"+result);
				}
				if (isAudioUpload == 1 && isVideoUpload == 1) {
					recordStep = STEP_UPLOAD_S;
					remark = "";
					recorderCallback(5, remark);
				}
				PaPhoneLog.d(TAG, "RecoderUploadListener-上传完成");
			}
		}

		@Override
		public void onProgress(double total, double written) {

		}

		@Override
		public void onError(String errorMsg, NetworkResponse networkResponse) {
			PaPhoneLog.d(TAG, "RecoderUploadListener--onError:"+errorMsg+",networkResponse="+networkResponse);
		}
	}

}
