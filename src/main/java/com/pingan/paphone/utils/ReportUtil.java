/*
 * Collects event log entries as JSON, keeps them in the private app file "pakh_stat_history.json",
 * and uploads them in compressed, hex-encoded slices. writeLog and reportHTTPData only queue tasks
 * on one single-thread executor, so file appends and uploads run one at a time, in the order they
 * were queued. sendLogRoutine merges stored entries with new ones and keeps them when there is no
 * network. Otherwise it splits them into slices of about 20 KB and sends each slice, then rewrites
 * the file with whatever slices remain. historyFileCache is an in-memory copy of the file's JSON
 * that is shared by every read and write path, and it is loaded lazily on first use.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtil {

    public static final boolean REPORT_USE_HTTPS = true;

    public static String reportLogUrl = "";

    /**
     * Limit on the total UTF-8 size of entries that logPartitions will keep: 200 * 1024 = 204800
     * bytes. Older entries beyond it are dropped from the send.
     */
    private static final int LIMITED_LOG_SIZE = 200 * 1024;

    public static final String ENCODING_UTF_8 = "UTF-8";
    private static final String TAG = "ReportUtil";
    private static final String HISTORY_PATH = "pakh_stat_history.json";
    /**
     * A single worker thread means WriteLogThread and SendLogThread tasks never overlap, so the
     * read-modify-write of the history file is not interleaved between them.
     */
    private static ExecutorService executor = null;
    /**
     * Mirrors the file's wrapper object. Methods that read it through getHistoryCache and then
     * mutate its "content" array change this cached object in place.
     */
    private static JSONObject historyFileCache = null;
    /**
     * Guards each file write in the three-argument writeLogFile. readLog does not take this lock.
     */
    private static Object history_file_lock = new Object();

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds an entry with type 1 and the current time in milliseconds. If a JSONException is
     * thrown, the object built so far is returned with some fields missing.
     */
    public static JSONObject buildVideoLog(String eventType, String caseID, String sessionID, String paSessionID) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("type", 1);
            result.put("name", eventType);
            result.put("message", caseID);
            result.put("flowSn", sessionID);
            result.put("sessionId", paSessionID);
            result.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            PLogger.w(TAG, "unexpected for buildVideoLog:" + e.getMessage());
        }
        return result;
    }

    /**
     * Null input is dropped with a debug log. Otherwise the append is done later on the executor
     * thread.
     */
    public static void writeLog(Context context, JSONObject data) {
        if (context == null || data == null) {
            PLogger.d(TAG, "data is null , give up write log");
            return;
        } else {
            // The task keeps the application context, not the caller's context, because the task
            // may outlive the caller.
            executor.execute(new WriteLogThread(context.getApplicationContext(), data));
        }
    }

    /**
     * Wraps one record in a one-element array and goes through the same queued send path, which
     * also retries any stored entries.
     */
    public static void reportHTTPData(Context context, JSONObject httpData) {
        JSONArray datas = new JSONArray();
        datas.put(httpData);
        sendLog(context, datas);
    }

    private static void sendLog(Context context, JSONArray data) {
        if (context == null) {
            PLogger.d(TAG, "context is null , give up send log");
            return;
        } else {
            executor.execute(new SendLogThread(context.getApplicationContext(), data));
        }
    }

    /**
     * Executor task that appends one entry to the history file through the two-argument
     * writeLogFile.
     */
    private static class WriteLogThread implements Runnable {

        private Context context;
        private JSONObject logs;

        public WriteLogThread(Context context, JSONObject logs) {
            this.context = context;
            this.logs = logs;
        }

        @Override
        public void run() {
            writeLogFile(this.context, this.logs);
        }
    }

    /**
     * Executor task that runs one merge-and-upload pass for its items.
     */
    private static class SendLogThread implements Runnable {

        private Context context;
        private JSONArray items;

        public SendLogThread(Context context, JSONArray items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void run() {
            sendLogRoutine(this.context, this.items);
        }
    }

    /**
     * Walks the entries from last to first, so the newest entries come first and each slice lists
     * its entries in reverse order. remainSize is the running total checked against
     * LIMITED_LOG_SIZE, and partSize is the size of the slice being built. Example with
     * partLimitMax 20 KB and 8 KB entries: partSize grows 8, 16, then 24, which is over the limit.
     * The two-entry slice is closed, and a new slice starts with the third entry, with partSize
     * reset to 8.
     */
    private static ArrayList<JSONArray> logPartitions(JSONArray content, int partLimitMax) {
        ArrayList<JSONArray> arrayList = new ArrayList<>();
        JSONArray item = new JSONArray();
        if (content != null && content.length() > 0) {
            JSONObject logObj = null;
            int itemByteSize = 0;
            int remainSize = 0;
            int partSize = 0;
            for (int i = content.length() - 1; i >= 0; i--) {
                logObj = content.optJSONObject(i);
                if (logObj != null) {
                    try {
                        // The size is measured as UTF-8 bytes of the compact JSON text, which
                        // matches the form that is later compressed and sent.
                        itemByteSize = logObj.toString().getBytes(ENCODING_UTF_8).length;
                        remainSize += itemByteSize;
                        //处理超大日志，取最后一条
                        if (remainSize > LIMITED_LOG_SIZE) {
                            // When the total passes the cap with more than one older entry left,
                            // this entry and all older ones are left out. At index 1 the entry is
                            // added and everything older is dropped. At index 0 the entry goes
                            // through normal slicing.
                            if (i > 1) {
                                //舍弃该条日志
                                if (item.length() > 0) {
                                    arrayList.add(item);
                                }
                                return arrayList;
                            } else if (i == 1) {
                                //取最后一条;
                                item.put(logObj);
                                arrayList.add(item);
                                return arrayList;
                            }
                        }
                        partSize += itemByteSize;
                        // An entry larger than partLimitMax that arrives while the slice is still
                        // empty causes an empty slice to be added. sendLogRoutine skips empty
                        // slices.
                        if (partSize > partLimitMax) {
                            arrayList.add(item);
                            item = new JSONArray();
                            item.put(logObj);
                            partSize = itemByteSize;
                        } else {
                            item.put(logObj);
                        }
                    } catch (UnsupportedEncodingException e1) {
                        PLogger.e(TAG, "unexpected for logPartitions:" + e1.getMessage());
                    }
                }
            }
            // Adds the final slice that is still being built. If nothing was valid, the result
            // list is empty.
            if (item != null && item.length() > 0) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    private static void sendLogRoutine(Context context, JSONArray data) {
        // When the cache is already loaded, logArray below is the cached array, so the new items
        // are appended to the cache directly.
        JSONObject wrapperJson = getHistoryCache(context, HISTORY_PATH);
        if (wrapperJson == null) {
            wrapperJson = new JSONObject();
        }
        JSONArray logArray = wrapperJson.optJSONArray("content");
        if (logArray == null) {
            logArray = new JSONArray();
        }
        try {
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    logArray.put(data.get(i));
                }
            }
            // With no network, the merged entries are stored and sending is left to a later call.
            // A later writeLog or send merges with this stored state.
            if (!AndroidUtil.isNetworkAvailable(context)) {
                wrapperJson.put("content", logArray);
                historyFileCache = wrapperJson;
                writeLogFile(context, HISTORY_PATH, wrapperJson);
                return;
            }
        } catch (JSONException e1) {//can't happen
        }
        // Returns when there are no stored or new entries, so no request is sent.
        if (logArray.length() <= 0) {
            PLogger.i(TAG, "log is null, give up for report");
            return;
        }
        final int SEND_LOG_SLICE_SIZE = 20 * 1024;
        ArrayList<JSONArray> arrayList = logPartitions(logArray, SEND_LOG_SLICE_SIZE);
        // cloneList holds the slices that are not yet confirmed. removeSlice and onSliceSendFailed
        // rebuild the file's "content" from it.
        ArrayList<JSONArray> cloneList = new ArrayList<JSONArray>();
        cloneList.addAll(arrayList);
        try {
            PLogger.i(TAG, "log size:" + logArray.toString().getBytes(ReportUtil.ENCODING_UTF_8).length);
        } catch (UnsupportedEncodingException ignore) {

        }
        PLogger.i(TAG, "log divided into " + arrayList.size() + " parts");
        // Set on a 401 response. The history is cleared, and the loop ends before the next slice
        // is sent.
        boolean cleanWrapperContent = false;//置位cleanWrapperContent在收到401的时候不会将wrapperContent写回文件
        for (int index = 0; index < arrayList.size(); index++) {
            JSONArray item = arrayList.get(index);
            if (cleanWrapperContent) {
                break;
            }
            // An empty slice comes from the oversized-first-entry case in logPartitions and is
            // removed without being sent.
            if (item.length() <= 0) {
                cloneList.remove(item);
                continue;
            } else {
                try {
                    // The same wrapper is reused for every slice, so only the current slice is in
                    // "content" while it is sent.
                    wrapperJson.put("content", item);
                } catch (JSONException e) {
                    PLogger.w(TAG, "unexpected for put content exception, give up send log:" + e.getMessage());
                    //当做成功处理
                    removeSlice(context, wrapperJson, item, cloneList);
                    continue;
                }

                try {
                    // This writes the wrapper as it is at this point, including the current
                    // "content", and abandons the remaining slices.
                    if (!wrapContainerInfo(wrapperJson, context)) {
                        giveUpAllSend(context, wrapperJson);
                        return;
                    }
                } catch (Exception e) {
                    PLogger.w(TAG, "wrap container exception, give up send log:" + e.getMessage());
                    giveUpAllSend(context, wrapperJson);
                    return;
                }
                if (wrapperJson != null) {
                    try {
                        PLogger.i(TAG, "send log slice, format data:" + wrapperJson.toString(1));
                    } catch (JSONException e) {
                        PLogger.i(TAG, "send log slice:" + wrapperJson.toString());
                    }
                }
                JSONObject logsJSON = new JSONObject();
                String logHexString;
                try {
                    // The payload is the wrapper JSON with container fields, encoded as UTF-8,
                    // passed through HttpReportHelper.compress, and hex-encoded into "logContent".
                    logHexString = HttpReportHelper.bytesToHexString(HttpReportHelper.compress(wrapperJson.toString().getBytes(ENCODING_UTF_8)));
                    PLogger.d(TAG, "logHexString:" + logHexString.length());
                    logsJSON.put("logContent", logHexString);
                } catch (JSONException e1) {
                    PLogger.w(TAG, "unexpected for JSONException:" + e1.getMessage());
                    onSliceSendFailed(context, wrapperJson, cloneList);
                    return;
                } catch (IOException e1) {
                    PLogger.w(TAG, "unexpected for IOException:" + e1.getMessage());
                    onSliceSendFailed(context, wrapperJson, cloneList);
                    return;
                }
                // The loop continues after a failure code. Failed slices stay in cloneList and in
                // the file, while later successes remove only their own slice.
                int ret = HttpReportHelper.sendLogs(context, logsJSON, false);
                switch (ret) {
                    // A 401 drops all stored history, including slices not yet sent.
                    case 401:
                        clearHistoryFileContent(context);
                        cleanWrapperContent = true;
                        break;

                    // These codes, like the default branch, rewrite the file with every slice
                    // still listed in cloneList.
                    case -1:
                    case 404:
                    case 429:
                    case 500:
                        onSliceSendFailed(context, wrapperJson, cloneList);
                        break;

                    // These codes count as delivered, so the slice is removed from storage.
                    case 200:
                    case -2:
                    case -3:
                    case -4:
                    case -5:
                        removeSlice(context, wrapperJson, item, cloneList);
                        break;
                    // Any other code keeps every slice still in cloneList for a later attempt.
                    default:
                        onSliceSendFailed(context, wrapperJson, cloneList);
                        break;
                }
            }
        }
    }

    /**
     * Stores the wrapper unchanged so the entries are kept for a later pass.
     */
    private static void giveUpAllSend(Context context, JSONObject wrapperJson) {
        historyFileCache = wrapperJson;
        writeLogFile(context, HISTORY_PATH, wrapperJson);
    }

    /**
     * Resets the cache so the next read goes back to the file. The file is emptied by writing an
     * empty string.
     */
    private static void clearHistoryFileContent(Context context) {
        historyFileCache = null;
        // If the file cannot be written empty, it is deleted instead, so the old entries are not
        // read again.
        if (!writeLogFile(context, HISTORY_PATH, null)) {
            try {
                boolean result = context.deleteFile(HISTORY_PATH);
                if (result) {
                    PLogger.e(TAG, "delete file success filename:" + HISTORY_PATH);
                }
            } catch (Exception e) {
                PLogger.e(TAG, "unexpected for clearHistoryFileContent:" + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds "content" from every slice still in cloneList, then stores it in both the cache and
     * the file.
     */
    private static void onSliceSendFailed(Context context, JSONObject wrapperJson, ArrayList<JSONArray> cloneList) {
        // With an empty list the file is cleared, and the code below then writes the wrapper again
        // with an empty "content" array.
        if (cloneList == null || cloneList.size() <= 0) {
            clearHistoryFileContent(context);
        }
        JSONArray sliceArray = new JSONArray();
        for (int i = 0; i < cloneList.size(); i++) {
            JSONArray byteItem = cloneList.get(i);
            for (int j = 0; j < byteItem.length(); j++) {
                if (byteItem.optJSONObject(j) != null) {
                    sliceArray.put(byteItem.optJSONObject(j));
                }
            }
        }
        try {
            wrapperJson.put("content", sliceArray);
        } catch (JSONException e4) {
        }
        historyFileCache = wrapperJson;
        writeLogFile(context, HISTORY_PATH, wrapperJson);
    }

    /**
     * Treats the slice as delivered. If it is the last slice left, the history is cleared.
     * Otherwise the slice is removed from cloneList by object identity, and the remaining entries
     * are written back. Example: with 3 slices, sending the first leaves 2, and the file then
     * holds the entries of those 2 slices.
     */
    private static void removeSlice(Context context, JSONObject wrapperJson, JSONArray item, ArrayList<JSONArray> cloneList) {
        if (cloneList == null) {
            return;
        }
        if (item == null) {
            return;
        }
        if (cloneList.size() == 1) {
            clearHistoryFileContent(context);
        } else {
            //更新wrapperJson
            cloneList.remove(item);
            JSONArray sliceArray = new JSONArray();
            for (int i = 0; i < cloneList.size(); i++) {
                JSONArray byteItem = cloneList.get(i);
                for (int j = 0; j < byteItem.length(); j++) {
                    if (byteItem.optJSONObject(j) != null) {
                        sliceArray.put(byteItem.optJSONObject(j));
                    }
                }
            }
            try {
                wrapperJson.put("content", sliceArray);
            } catch (JSONException e3) {
                //can't happen
            }
            historyFileCache = wrapperJson;
            writeLogFile(context, HISTORY_PATH, wrapperJson);
        }
    }

    /**
     * Adds the platform flag "a", the SDK version, the device string and the send time to the
     * wrapper. These fields then stay in the cached wrapper.
     */
    private static boolean wrapContainerInfo(JSONObject wrapperJson, Context context) throws JSONException {
        wrapperJson.put("platform", "a");
        wrapperJson.put("sdkVersion", AndroidUtil
                .getSdkProperties(context, "sdkVersionName", "pakh.video.sdk.properties"));
        wrapperJson.put("deviceInfo", getDeviceInfo(context));
        wrapperJson.put("reportTime", System.currentTimeMillis());
        return true;
    }

    /**
     * Joins brand, model, OS release, app version, SDK version and device id with "$$", giving
     * "brand$$model$$release$$app$$sdk$$id". If an exception is thrown, the string built up to
     * that point is returned.
     */
    private static String getDeviceInfo(Context context) {
        StringBuffer result = new StringBuffer();
        try {
            String model = Build.BRAND;
            String deviceType = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            String appVersion = AndroidUtil.getAppVersionName(context);
            String sdkVersion = AndroidUtil.getSdkProperties(context, "sdkVersionName", "pakh.video.sdk.properties");
            String deviceId = AndroidUtil.getDeviceId(context);
            result.append(model);
            result.append("$$");
            result.append(deviceType);
            result.append("$$");
            result.append(osVersion);
            result.append("$$");
            result.append(appVersion);
            result.append("$$");
            result.append(sdkVersion);
            result.append("$$");
            result.append(deviceId);
        } catch (Exception ignore) {

        }
        return result.toString();
    }

    /**
     * Appends one entry to the stored "content" and rewrites the whole file. When the cache is
     * loaded, the entry is added to the cached object itself.
     */
    private static boolean writeLogFile(Context context, JSONObject logContent) {
        JSONObject wrapperJson = getHistoryCache(context, HISTORY_PATH);
        if (wrapperJson == null) {
            wrapperJson = new JSONObject();
        }
        JSONArray logArray = wrapperJson.optJSONArray("content");
        if (logArray == null) {
            logArray = new JSONArray();
        }
        try {
            logArray.put(logContent);
            wrapperJson.put("content", logArray);
        } catch (JSONException e1) {//can't happen
        }
        return writeLogFile(context, HISTORY_PATH, wrapperJson);
    }

    /**
     * MODE_PRIVATE replaces the file contents on each call, so callers always pass the full
     * wrapper. A null wrapper leaves an empty file. It returns false on any open, encode or write
     * failure.
     */
    private static boolean writeLogFile(Context context, String fileName, JSONObject logContent) {
        final String dataKey = "pakh_stat_history.json";
        fileName = TextUtils.isEmpty(fileName) ? dataKey : fileName;
        FileOutputStream outStream = null;
        if (context == null) {
            PLogger.w(TAG, "context is null , give up save " + fileName);
            return false;
        }
        synchronized (history_file_lock) {
            String logStr = "";
            if (logContent != null) {
                logStr = logContent.toString();
            }
            try {
                // An empty file name falls back to the default history name before this open.
                outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                outStream.write(logStr.getBytes(ENCODING_UTF_8));
                return true;
            } catch (FileNotFoundException e) {
                PLogger.w(TAG, "can't open " + fileName + " outputStream, give up save :" + e.getMessage());
                return false;
            } catch (UnsupportedEncodingException e) {
                PLogger.w(TAG, "can't encoding " + fileName + " , give up save :" + e.getMessage());
                return false;
            } catch (IOException e2) {
                PLogger.w(TAG, "can't write " + fileName + " , give up save :" + e2.getMessage());
                return false;
            } catch (NullPointerException ne) {
                PLogger.w(TAG, "Filepath error of [" + fileName + "] , give up save :" + ne.getMessage());
                return false;
            } finally {
                close(outStream);
            }
        }
    }

    /**
     * Returns null when the context is null, the file is missing, the text is empty or the text
     * does not parse. Callers then start a new wrapper.
     */
    private static JSONObject readLog(Context context, String fileName) {
        final String dataKey = "pakh_stat_history.json";
        fileName = TextUtils.isEmpty(fileName) ? dataKey : fileName;
        FileInputStream inStream = null;
        if (context == null) {
            PLogger.i(TAG, "context is null , give up read " + fileName);
            return null;
        }
        try {
            inStream = context.openFileInput(fileName); // 获得一个文件输入流
            // The buffer is one byte larger than available(), so its last byte stays zero after
            // the read.
            byte[] buffer = new byte[inStream.available() + 1];
            inStream.read(buffer);
            close(inStream);
            String jsonString = null;
            try {
                jsonString = new String(buffer, ENCODING_UTF_8);
                if (TextUtils.isEmpty(jsonString)) {
                    PLogger.i(TAG, fileName + " is null, return null");
                    return null;
                }
                return new JSONObject(jsonString);
            } catch (UnsupportedEncodingException e) {
                PLogger.w(TAG, "can't encoding " + fileName + ", give up read :" + e.getMessage());
                return null;
            } catch (JSONException e1) {
                PLogger.w(TAG, "can't build " + fileName + " into JsonObject, give up read :" + e1.getMessage());
                return null;
            } catch (Exception e2) {
                return null;
            }
        } catch (FileNotFoundException e1) {
            PLogger.w(TAG, "can't open " + fileName + " inputStream, give up read  :" + e1.getMessage());
            return null;
        } catch (IOException e1) {
            PLogger.w(TAG, "can't read " + fileName + ", give up read :" + e1.getMessage());
            return null;
        } finally {
            close(inStream);
        }

    }

    /**
     * Logs and swallows close failures, so cleanup in finally blocks cannot throw.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                PLogger.e(TAG, "unexpected for close:" + e.getMessage());
            }
        }
    }

    /**
     * Reads the file only while the cache is null. After a successful read, or after a write path
     * assigns the cache, it returns the same shared object.
     */
    private static JSONObject getHistoryCache(Context context, String fileName) {
        if (historyFileCache == null) {
            historyFileCache = readLog(context, fileName);
        }
        return historyFileCache;
    }

}
