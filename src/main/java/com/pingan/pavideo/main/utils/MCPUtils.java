package com.pingan.pavideo.main.utils;

import com.pingan.iobs.http.RequestListener;
import com.pingan.paphone.GlobalConstants;
import com.pingan.pavideo.crash.utils.DateUtils;
import com.pingan.pavideo.crash.utils.FileZipUtil;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.videorecoder.encoder.MediaMuxerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与MCP服务交互：places the queued call (call.do), uploads the recorded file and the day's log
 * to the storage behind MCP_URL_PRE, and keeps the state of the recording transaction. Network
 * work runs on a thread of its own.
 */
public class MCPUtils {

	private static final String TAG = "MCPUtils";

	/** The id the recording and its upload are filed under. */
	public static String uploadResultId;

	/** Record start, record end, upload start and upload end: "s", "f" or null. */
	public static String recordStartResult;
	public static String recordEndResult;
	public static String uploadStartResult;
	public static String uploadEndResult;

	/**
	 * Sets the given steps; a null leaves a step as it is, and four nulls clear all of them.
	 */
	public static void setUploadResult(String recordStart, String recordEnd, String uploadStart, String uploadEnd) {
		if (recordStart == null && recordEnd == null && uploadStart == null && uploadEnd == null) {
			recordStartResult = recordEndResult = uploadStartResult = uploadEndResult = null;
			return;
		}
		if (recordStart != null) recordStartResult = recordStart;
		if (recordEnd != null) recordEndResult = recordEnd;
		if (uploadStart != null) uploadStartResult = uploadStart;
		if (uploadEnd != null) uploadEndResult = uploadEnd;
	}

	/**
	 * Asks the MCP to put this user through to callTo.
	 */
	public static void callDo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String body = "from=" + URLEncoder.encode(String.valueOf(GlobalVarHolder.wsUserId), "UTF-8")
							+ "&appId=" + URLEncoder.encode(String.valueOf(GlobalVarHolder.appId), "UTF-8")
							+ "&callTo=" + URLEncoder.encode(String.valueOf(GlobalVarHolder.callTo), "UTF-8");
					String result = post(GlobalConstants.MCP_CALLDO_URL, "application/x-www-form-urlencoded",
							new java.io.ByteArrayInputStream(body.getBytes("UTF-8")), null, 0);
					PaPhoneLog.d(TAG, "callDo--" + result);
				} catch (Exception e) {
					PaPhoneLog.e(TAG, "callDo", e);
				}
			}
		}).start();
	}

	/**
	 * Uploads the recorded video (type 0) or audio (type 1) of the given id.
	 */
	public static void uploadRecordFileWithIOBS(String id, int type, RequestListener listener) {
		String name = MediaMuxerWrapper.FILE_NAME + (type == 0 ? ".mp4" : "-srca.pcm");
		upload(new File(MediaMuxerWrapper.mOutputPath, name), id + (type == 0 ? "" : "-srca"), listener);
	}

	/**
	 * Zips today's (RC4-encrypted) log directory and uploads the archive.
	 */
	public static void getIOBSTokenAndUploadTodaysLog() {
		String today = DateUtils.getNowShortShortStr();
		File dir = new File(PAVideoSdkApiManager.getLogRootPath(), today);
		if (!dir.isDirectory()) {
			return;
		}
		File zip = new File(FileZipUtil.createDir(PAVideoSdkApiManager.getLogRootPath() + "upload"), today + "_log.zip");
		if (FileZipUtil.zip(dir.getPath(), zip.getPath())) {
			upload(zip, "log-" + GlobalVarHolder.wsUserId + "-" + today, null);
		}
	}

	private static void upload(final File file, final String key, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = GlobalConstants.MCP_URL_PRE + "common/upload.do?key=" + URLEncoder.encode(key, "UTF-8");
					InputStream in = new FileInputStream(file);
					String response;
					try {
						response = post(url, "application/octet-stream", in, listener, file.length());
					} finally {
						in.close();
					}
					if (listener != null) {
						listener.onSuccess(200, response);
					}
				} catch (Exception e) {
					PaPhoneLog.e(TAG, "upload " + file, e);
					if (listener != null) {
						listener.onError(String.valueOf(e.getMessage()), null);
					}
				}
			}
		}).start();
	}

	/**
	 * POSTs the body and answers the response text; a status other than 200 throws.
	 */
	private static String post(String url, String contentType, InputStream body, RequestListener listener, long total) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		if (total > 0) {
			conn.setFixedLengthStreamingMode(total);
		}
		int status;
		StringBuilder sb = new StringBuilder();
		try {
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buffer = new byte[8192];
				long written = 0;
				int n;
				while ((n = body.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					written += n;
					if (listener != null) {
						listener.onProgress(total, written);
					}
				}
			} finally {
				out.close();
			}
			status = conn.getResponseCode();
			InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
				} finally {
					reader.close();
				}
			}
		} finally {
			conn.disconnect();
		}
		if (status != 200) {
			throw new java.io.IOException("HTTP " + status + " " + url + ": " + sb);
		}
		return sb.toString();
	}
}
