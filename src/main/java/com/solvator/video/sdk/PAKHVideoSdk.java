/*
 * Sets up and starts a video-call session for a host Android app, keeping all of its state in
 * static fields shared with GlobalConstants and SharedPrefUtils. setEnv writes the endpoint and
 * credential fields for one backend environment. queryConfig fetches remote configuration on a
 * background thread and stores it as JSON in GlobalConstants.configJson. checkChannelX and
 * checkChannel wrap queryConfig, record the user and channel, and set isChannelPassed;
 * checkChannel may also send a signed request, built by formatRequestParam and encrypt, whose
 * result it caches per channel for one day. openVideo needs that flag, unless the caller supplies
 * an ownerId, and starts VideoActivityNew, so setEnv should come before any check and a check
 * before openVideo.
 */
package com.solvator.video.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.openacc.core.Head;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.VideoActivityNew;
import com.pingan.paphone.utils.HttpUtils;
import com.pingan.paphone.utils.PLogger;
import com.pingan.paphone.utils.Params;
import com.pingan.paphone.utils.ReportUtil;
import com.pingan.paphone.utils.SharedPrefUtils;
import com.pingan.pavideo.main.GlobalVarHolder;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAKHVideoSdk {

    private static final String TAG = "PAKHVideoSdk";
    public static final int PRO = 3;//线上环境
    public static final int UAT_IN = 1;//内网UAT环境
    public static final int UAT_OUT = 2;//外网UAT环境
    public static final int FAT = 0;//FAT环境

    public static final int RESULT_CODE = 1052688;//结果码
    public static final int VIDEO_PERMISSION_DENIED = 1052704;//视频权限不足

    public static final String RET_ERROR_CODE = "pakh_video_sdk_error_code";//错误返回码
    public static final String RET_ERROR_MSG = "pakh_video_sdk_error_msg";//错误返回msg
    public static final String RET_SIP_MSG = "pakh_video_sdk_sip_msg";//sip链接返回msg

    /**
     * Assigning this field directly changes only the number; the URL and credential fields in
     * GlobalConstants are rewritten only by setEnv.
     */
    public static int env = UAT_OUT;//当前环境

    /**
     * Set by both check methods and read by openVideo, which sends it as the ownerId extra when
     * the caller gives no ownerId of its own.
     */
    public static String channelId = null;

    /**
     * Holds the oaId from the last check call; openVideo sends it as the userId extra on the same
     * default path.
     */
    private static String userId = null;

    /**
     * Gate for openVideo's default path. It keeps the outcome of the most recent check, and
     * nothing in this class resets it when the environment changes.
     */
    private static boolean isChannelPassed = false;

    /**
     * For each check, at most one of these methods is called. checkChannel calls neither when
     * appId is empty.
     */
    public interface CheckChannelCallback {
        void checkPassed();
        void checkFailed();
    }

    /**
     * 设置环境
     *
     * @param env 环境参数
     */
    public static void setEnv(int env) {
        // The number is stored even if it matches no case below, so env can name an environment
        // whose URLs were never set.
        PAKHVideoSdk.env = env;
        // Debug logging is on for every environment except PRO.
        PLogger.setDebugMode(env != PRO);
        // Only the four constants match a case; any other value leaves every GlobalConstants field
        // as it was. UAT_IN and UAT_OUT assign identical values.
        switch (env) {

            case PAKHVideoSdk.FAT:
                GlobalConstants.SERVICE_URL = "http://fat-gateway.example:30074/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.MCP_QUEUEINFO_URL = "http://fat-gateway.example:30074/oas/restapi/service?serviceKey=queryMcpQueueInfoForward";
                GlobalConstants.MCP_CALLDO_URL = "http://fat-gateway.example:30074/oas/restapi/service?serviceKey=queueMcpCallDoForward";
                GlobalConstants.serverPath = GlobalConstants.serverPathLocal_FAT;
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://m.stg-gateway.example/oas/restapi/service?serviceKey=connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_FAT;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_FAT;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_FAT;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_FAT;

                break;

            case PAKHVideoSdk.UAT_OUT:

                GlobalConstants.SERVICE_URL = "https://m.stg-gateway.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.MCP_QUEUEINFO_URL = "https://test-mcp.example:8093/eim-mcp-portal/common/queryQueueInfo.do";
                GlobalConstants.MCP_CALLDO_URL = "https://test-mcp.example:8093/eim-mcp-portal/common/call.do";
                GlobalConstants.serverPath = GlobalConstants.serverPathLocal_UAT;
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://m.stg-gateway.example/oas/restapi/service?serviceKey=connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_UAT;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;

                break;

            case PAKHVideoSdk.UAT_IN:

                GlobalConstants.SERVICE_URL = "https://m.stg-gateway.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.MCP_QUEUEINFO_URL = "https://test-mcp.example:8093/eim-mcp-portal/common/queryQueueInfo.do";
                GlobalConstants.MCP_CALLDO_URL = "https://test-mcp.example:8093/eim-mcp-portal/common/call.do";
                GlobalConstants.serverPath = GlobalConstants.serverPathLocal_UAT;
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://m.stg-gateway.example/oas/restapi/service?serviceKey=connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_UAT;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;

                break;

            case PAKHVideoSdk.PRO:

                GlobalConstants.SERVICE_URL = "https://m.gateway.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.MCP_QUEUEINFO_URL = "https://mcp.example/eim-mcp-portal/common/queryQueueInfo.do";
                GlobalConstants.MCP_CALLDO_URL = "https://mcp.example/eim-mcp-portal/common/call.do";
                GlobalConstants.serverPath = GlobalConstants.serverPathLocal_PRO;
                GlobalConstants.MCP_URL_PRE = "https://mcp.example/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://m.gateway.example/oas/restapi/service?serviceKey=connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_PRO;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_PRO;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_PRO;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_PRO;

                break;
        }
        // This runs after the switch for every env value, including unmatched ones, so anything it
        // sets is applied on top of the environment defaults.
        GlobalConstants.useServer(System.getProperty("pakh.video.server"));
    }

    /**
     * onFinished fires only after the config JSON and report URL are stored. onFailed fires on a
     * non-"0" responseCode, on a JSON parse error or on a transport failure.
     */
    public interface QueryConfigCallback {
        void onFinished();
        void onFailed();
    }

    /**
     * 查询服务地址
     * <p>
     * 没有默认重试机制，失败回调后请主动再次调用重试
     * </p>
     *
     * @param context   调用的context
     * @param channelId 渠道号
     * @param callback  服务地址查询回调函数{@link com.solvator.video.sdk.PAKHVideoSdk.QueryConfigCallback}
     */
    public static void queryConfig(final Context context, final String channelId, final QueryConfigCallback callback) {

        // The request runs on a new thread, so queryConfig returns at once, and the callback runs
        // from the HTTP callback rather than inside this call.
        new Thread() {
            public void run() {
                Params params = new Params();
                params.put("source", "0");
                params.put("channelId", channelId);
                params.put("platform", "1");
                // sourceKey is sent only when a non-empty value is stored for this context.
                String souceKey = SharedPrefUtils.getSourceKey(context);
                if (!TextUtils.isEmpty(souceKey))
                    params.put("sourceKey", souceKey);
                PLogger.d(TAG, params.toString());

                // No extra headers are sent with this request.
                Params headerParams = new Params();

                HttpUtils.sendPostRequest(GlobalConstants.SERVICE_URL,
                        headerParams, params, new HttpUtils.HttpRequestCallback() {

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    PLogger.i(TAG, result);
                                    JSONObject json = new JSONObject(result);
                                    // getString throws when responseCode is absent, and the catch
                                    // below turns that into onFailed.
                                    String code = json.getString("responseCode");
                                    if ("0".equals(code)) {
                                        JSONObject jobj = new JSONObject();
                                        // Only the keys copied here reach configJson; other
                                        // response fields are dropped. serviceUrlType falls back
                                        // to "1", other missing strings become "" through
                                        // optString, and missing ints become 0 through optInt.
                                        jobj.put("serviceUrlType", json.optString("serviceUrlType", "1"));

                                        jobj.put("abandonedQueueUrl", json.optString("abandonedQueueUrl"));
                                        jobj.put("pollingExtensionUrl", json.optString("pollingExtensionUrl"));
                                        jobj.put("addLogUrl", json.optString("addLogUrl"));
                                        jobj.put("reportLogUrl", json.optString("reportLogUrl"));
                                        jobj.put("mcpQueueInfoUrl", json.optString("mcpQueueInfoUrl"));
                                        jobj.put("refreshUrl", json.optString("refreshUrl"));
                                        jobj.put("getExtensionUrl", json.optString("getExtensionUrl"));
                                        jobj.put("releaseExtensionUrl", json.optString("releaseExtensionUrl"));
                                        jobj.put("mcpCallUrl", json.optString("mcpCallUrl"));

                                        String videoCalled = json.optString("videoCalled");
                                        jobj.put("videoCalled", videoCalled);
                                        // The called party is also copied into GlobalVarHolder for
                                        // the video layer, outside configJson.
                                        GlobalVarHolder.callTo = videoCalled;

                                        jobj.put("setCustomType", json.optString("setCustomType"));
                                        jobj.put("systemId", json.optString("systemId"));

                                        jobj.put("registerTryNum", json.optInt("registerTryNum"));
                                        jobj.put("registerInterval", json.optInt("registerInterval"));
                                        jobj.put("picompressionMin", json.optInt("picompressionMin"));
                                        jobj.put("occupiedInterval", json.optInt("occupiedInterval"));
                                        jobj.put("screenshotsType", json.optString("screenshotsType"));
                                        jobj.put("carmeraType", json.optString("carmeraType"));
                                        jobj.put("getCarmeraURL", json.optString("getCarmeraURL"));
                                        jobj.put("getH5webURL", json.optString("getH5webURL"));
                                        jobj.put("saveVideoflowSNURL", json.optString("saveVideoflowSNURL"));

                                        jobj.put("mcpQueuePeopleRequestType", json.optString("mcpQueuePeopleRequestType"));
                                        jobj.put("serviceMcpUrlType", json.optString("serviceMcpUrlType"));
                                        jobj.put("mcpQueuePeopleUrl", json.optString("mcpQueuePeopleUrl"));
                                        jobj.put("mcpCallDoUrl", json.optString("mcpCallDoUrl"));
                                        // Unlike the other interval fields, this one is copied as
                                        // a string.
                                        jobj.put("mcpQueueHearBeatInterval", json.optString("mcpQueueHearBeatInterval"));
                                        jobj.put("delayedRequestTimes", json.optInt("delayedRequestTimes"));
                                        jobj.put("sysAdvMsgUrl", json.optString("sysAdvMsgUrl"));

                                        // openVideo passes this string to the video activity
                                        // whenever the caller's intent has no configJsonString of
                                        // its own.
                                        GlobalConstants.configJson = jobj.toString();
                                        String videoLogDetailstemp = jobj.getString("reportLogUrl");
                                        // ReportUtil gets the report URL before
                                        // reportVideoHistoryLog runs, because that method reports
                                        // through ReportUtil.
                                        ReportUtil.reportLogUrl = videoLogDetailstemp;

                                        // Runs on every successful query and before the callback,
                                        // so a session left unfinished by an earlier run is
                                        // reported or cleared before a new video starts.
                                        reportVideoHistoryLog(context.getApplicationContext());

                                        if (callback != null)
                                            callback.onFinished();
                                    } else {
                                        if (callback != null)
                                            callback.onFailed();
                                    }

                                } catch (JSONException e) {
                                    // A malformed success body is treated the same as a server
                                    // failure.
                                    PLogger.e(TAG, "获取服务地址失败，失败原因：" + e.getMessage());
                                    if (callback != null)
                                        callback.onFailed();
                                }
                            }

                            @Override
                            public void onFailure(String strMsg) {
                                PLogger.e(TAG, "获取服务地址失败，失败原因：" + strMsg);
                                if (callback != null)
                                    callback.onFailed();
                            }
                        });
            }
        }.start();


    }

    /**
     * 只查询配置表，不进行白名单查询；查询结果不论成败都视为验证通过
     *
     * @param context
     * @param channel
     * @param oaId
     * @param callback
     */
    public static void checkChannelX(final Context context, final String channel, final String oaId, final CheckChannelCallback callback) {
        // Identity is recorded before the query, so openVideo can use it once either callback has
        // fired.
        PAKHVideoSdk.userId = oaId;
        PAKHVideoSdk.channelId = channel;
        queryConfig(context, channel, new QueryConfigCallback() {
            @Override
            public void onFinished() {
                // Both branches pass: once the config query ends, the gate opens whether or not it
                // succeeded.
                PAKHVideoSdk.isChannelPassed = true;
                callback.checkPassed();
            }

            @Override
            public void onFailed() {
                PAKHVideoSdk.isChannelPassed = true;
                callback.checkPassed();
            }
        });
    }

    /**
     * 验证渠道 视频开启之前集成方必须调用此验证接口，并且要验证成功
     *
     * @param context
     * @param appId
     * @param oaId
     * @param channel
     * @param channelIds
     * @param channelCode
     * @param callback
     */
    public static void checkChannel(final Context context, final String appId, final String oaId, final String channel, final String[] channelIds, final String channelCode, final CheckChannelCallback callback) {

        // With a null or empty appId the method returns at once: no callback fires, and userId,
        // channelId and isChannelPassed keep their old values.
        if (TextUtils.isEmpty(appId))
            return;

        PAKHVideoSdk.userId = oaId;
        PAKHVideoSdk.channelId = channel;
        // Unlike checkChannelX, a failed config query here fails the check.
        queryConfig(context, channel, new QueryConfigCallback() {

            @Override
            public void onFinished() {

                // The timestamp key is per channel and defaults to 0, so the first check of a
                // channel always goes to the server. The window is 24*60*60*1000 = 86,400,000 ms.
                Long lastCheckChannelTime = (Long) SharedPrefUtils.getValue(context,
                                "config", "lastCheckChannelTime_" + channel, 0L);

                // 距上次验证超过一天时重新向服务端验证，否则使用缓存的结果
                if (System.currentTimeMillis() - lastCheckChannelTime > 24 * 60 * 60 * 1000) {

                    // The remote check runs on another thread; the cached branch below answers
                    // within the config callback itself.
                    new Thread() {
                        @Override
                        public void run() {

                            StringBuffer channelStrBuffer = new StringBuffer();
                            // Joins the ids with "-": {"a","b","c"} gives "a-b-c", and an empty
                            // array gives "".
                            for (int i = 0; i < channelIds.length; i++) {

                                channelStrBuffer.append(channelIds[i]);

                                if (i != channelIds.length - 1) {
                                    channelStrBuffer.append("-");
                                }
                            }

                            // The JSON content type matches the string body that
                            // formatRequestParam builds.
                            Params header = new Params();
                            header.put("accessSign", "OpenID");
                            header.put("Content-Type", "application/json");

                            try {
                                JSONObject body = new JSONObject();
                                body.put("channel_ids", channelStrBuffer.toString());
                                body.put("app_id", appId);
                                body.put("channel_code", channelCode);
                                body.put("source", "2");
                                // The body string is signed and wrapped in the head here, so it
                                // must not change after this point.
                                String reqStr = formatRequestParam(body.toString());
                                PLogger.d(TAG, GlobalConstants.OPENACC_CHECK_CHANNEL_URL + ", reqStr:" + reqStr);

                                HttpUtils.post(GlobalConstants.OPENACC_CHECK_CHANNEL_URL, header, reqStr, new HttpUtils.HttpRequestCallback() {

                                    @Override
                                    public void onSuccess(String result) {

                                        try {
                                            PLogger.d(TAG, result);

                                            JSONObject json = new JSONObject(result);

                                            // Only "0" counts as an answer from the server; any
                                            // other code is an explicit rejection.
                                            String code = json.getString("resCode");

                                            if (code.equals("0")) {
                                                JSONArray jsonArray = json.getJSONArray("resBody");
                                                // The timestamp and results are cached only on
                                                // success, so for the next day the else branch below
                                                // answers from this array without a network call.
                                                SharedPrefUtils.setValue(context, "config", "lastCheckChannelTime_" + channel, System.currentTimeMillis());
                                                SharedPrefUtils.setValue(context, "config", "checkChannelResults_" + channel, jsonArray.toString());

                                                // The decision comes from the array just cached,
                                                // using the same rule as the cached branch.
                                                if (isChannelExists(context, channel)) {
                                                    PAKHVideoSdk.isChannelPassed = true;
                                                    callback.checkPassed();
                                                } else {
                                                    PAKHVideoSdk.isChannelPassed = false;
                                                    callback.checkFailed();
                                                }
                                            } else {
                                                // The cached results are cleared but the timestamp
                                                // is not. Inside a window opened by an earlier
                                                // success, later calls then fail from the cache;
                                                // otherwise the next call asks the server again.
                                                SharedPrefUtils.setValue(context, "config", "checkChannelResults_" + channel, "");
                                                PAKHVideoSdk.isChannelPassed = false;
                                                callback.checkFailed();
                                            }
                                        } catch (JSONException e) {
                                            // A malformed response, or a missing resCode or
                                            // resBody, lets the channel pass without caching
                                            // anything.
                                            e.printStackTrace();
                                            PAKHVideoSdk.isChannelPassed = true;
                                            callback.checkPassed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String result) {
                                        PLogger.e(TAG, "onFailure:" + result);
                                        // Transport failures also pass, so only an explicit
                                        // rejection or an unlisted channel fails the remote check.
                                        PAKHVideoSdk.isChannelPassed = true;
                                        callback.checkPassed();
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception while building or sending the request fails the
                                // check.
                                e.printStackTrace();
                                PAKHVideoSdk.isChannelPassed = false;
                                callback.checkFailed();
                            }
                        }
                    }.start();

                } else {
                    // Within the one-day window the cached array decides without a network call.
                    if (isChannelExists(context, channel)) {
                        PAKHVideoSdk.isChannelPassed = true;
                        callback.checkPassed();
                    } else {
                        PAKHVideoSdk.isChannelPassed = false;
                        callback.checkFailed();
                    }
                }
            }


            @Override
            public void onFailed() {
                // A failed config query blocks openVideo's default path until a later check
                // passes.
                PAKHVideoSdk.isChannelPassed = false;
                callback.checkFailed();
            }
        });
    }

    /**
     * 开启视频
     *
     * @param activity    在此activity中调用 {@link Activity#startActivityForResult(Intent, int)}
     * @param data        此Intent除必需的数据外，可传递以下字段：
     *                    <p>
     *                    String skinColor="#ffe4c030:#ffe4c030"//格式为：渐变色开始:渐变色结束（颜色值格式为：#AARRGGBB），若渐变色开始为空，则渐变色为纯色
     *                    </p>
     *                    <p>
     *                    String btnColor="#ffe4c030"//底部按钮颜色(颜色值格式为：#AARRGGBB)
     *                    </p>
     *                    <p>
     *                    String ownerId//服务人员的ownerId，为空时使用验证渠道时传入的渠道和用户
     *                    </p>
     *                    <p>
     *                    String userId//服务人员的userId
     *                    </p>
     *                    <p>
     *                    boolean open_video_internal
     *                    </p>
     * @param requestCode 启动视频页面时使用的请求码
     */
    public static void openVideo(final Activity activity, Intent data, int requestCode) {
        try {
            // On a null or finishing activity the method only logs and returns, so no result comes
            // back to the caller.
            if (activity == null || activity.isFinishing()) {
                PLogger.e(TAG, "ERROR! activity==null || activity.isFinishing()  ");
                return;
            }
            Intent intent = new Intent(activity.getApplicationContext(), VideoActivityNew.class);
            // All caller extras are copied first, including the raw skinColor and btnColor and any
            // configJsonString, so the values added below overwrite or add to them. A null data
            // throws here, and the catch at the end swallows it.
            intent.putExtras(data.getExtras());
            String ownerId = data.getStringExtra("ownerId");
            // An empty ownerId selects the default path, which needs a passed channel check. A
            // caller-supplied ownerId skips both the gate and the color parsing.
            if (TextUtils.isEmpty(ownerId)) {
                if (!PAKHVideoSdk.isChannelPassed) {
                    Toast.makeText(activity, "开启视频之前请先调用鉴权接口", Toast.LENGTH_LONG).show();
                    return;
                }
                String startColor = data.getStringExtra("skinColor");
                String btnColor = data.getStringExtra("btnColor");
                String endColor = "";

                // "#ff111111:#ff222222" gives start and end colors. ":#ff222222" gives only a
                // start, so a solid color. "#ff111111:" splits to one element because trailing
                // empties are dropped, so it gives a start only. ":" splits to an empty array, so
                // startColor becomes "". A value with no colon stays whole as the start color.
                if (!TextUtils.isEmpty(startColor) && startColor.indexOf(":") >= 0) {
                    String[] splitColors = startColor.split(":");
                    if (splitColors.length >= 2) {
                        if (TextUtils.isEmpty(splitColors[0])) {
                            startColor = splitColors[1];
                        } else {
                            startColor = splitColors[0];
                            endColor = splitColors[1];
                        }
                    } else if (splitColors.length >= 1) {
                        startColor = splitColors[0];
                    } else {
                        startColor = "";
                    }
                }

                // Empty values are left out, so the activity sees the parsed colors only when they
                // exist.
                if (!TextUtils.isEmpty(startColor)) {
                    intent.putExtra("startColor", startColor);
                }
                if (!TextUtils.isEmpty(endColor)) {
                    intent.putExtra("endColor", endColor);
                }
                if (!TextUtils.isEmpty(btnColor)) {
                    intent.putExtra("btnColor", btnColor);
                }

                // The default path uses the identity recorded by the last checkChannel or
                // checkChannelX call.
                intent.putExtra("ownerId", PAKHVideoSdk.channelId);
                intent.putExtra("userId", PAKHVideoSdk.userId);

            } else {
                // userId is taken as given here, even when it is null or empty.
                String userId = data.getStringExtra("userId");
                intent.putExtra("ownerId", ownerId);
                intent.putExtra("userId", userId);
            }

            // A configJsonString supplied by the caller wins over the config last fetched by
            // queryConfig.
            if (TextUtils.isEmpty(intent.getStringExtra("configJsonString"))) {
                intent.putExtra("configJsonString", GlobalConstants.configJson);
            }

            // The flag is written as a boolean defaulting to false, whatever type the caller used.
            intent.putExtra("open_video_internal", data.getBooleanExtra("open_video_internal", false));

            // The result goes to the given activity's onActivityResult with this requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any failure ends in a stack trace with no activity started and no callback.
            e.printStackTrace();
        }
    }

    /**
     * Produces {"head":<Gson-serialised Head>,"body":<body>} by joining strings, so body is
     * inserted as-is and must already be JSON text. The sign is the SHA-1 hex of the app secret
     * followed by this exact body string, which is why the sent body must be the same string that
     * was signed.
     */
    private static String formatRequestParam(String body) {

        Head head = new Head();
        head.setAppId(GlobalConstants.OPENACC_APP_ID);
        head.setFormat("json");
        head.setOpenId("openacc");
        head.setSign(encrypt(GlobalConstants.OPENACC_APP_SECRET + body));
        // The timestamp uses local device time in "yyyy-MM-dd HH:mm:ss" form.
        head.setTimestamp(getCurrentTime());

        Gson gson = new Gson();
        String headStr = gson.toJson(head);

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("{");
        strBuffer.append("\"head\":" + headStr + ",\"body\":" + body);
        strBuffer.append("}");
        return strBuffer.toString();
    }

    /**
     * Returns true only when some cached element has "results" equal to the channel and "pass"
     * equal to "1". An empty cache returns false.
     */
    private static boolean isChannelExists(Context context, String channel) {
        boolean channelExists = false;

        String checkChannelResults = (String) SharedPrefUtils.getValue(context, "config", "checkChannelResults_" + channel, "");

        if (TextUtils.isEmpty(checkChannelResults))
            return false;
        // A parse error or a missing field is caught and gives false, since a match would already
        // have broken out of the loop.
        try {
            JSONArray jsonArray = new JSONArray(checkChannelResults);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                String result = json.getString("results");
                String pass = json.getString("pass");
                if (result.equals(channel) && pass.equals("1")) {
                    channelExists = true;
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelExists;
    }

    private static String getCurrentTime() {

        // Uses the device's default time zone and locale.
        SimpleDateFormat sDateFormat = new SimpleDateFormat();
        sDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");

        return sDateFormat.format(new java.util.Date());
    }

    //SHA-1摘要
    private static String encrypt(String str) {
        byte[] input = str.getBytes();
        String s = "";
        try {
            //参数：String类型，表示消息摘要算法
            //返回：MessageDigest类型
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input);

            s = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return s;
    }

    //转十六进制字符串
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255: byte -1 becomes "ff", and byte 10
            // becomes "a", which is padded to "0a" below so every byte takes two characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * Reads the sdkVersionName key from the SDK's asset properties file and returns null if the
     * file or key is missing.
     */
    public static String getSDKVersion(Context context) {
        return getSdkProperties(context, "sdkVersionName");
    }

    /**
     * The asset file is loaded again on every call. A missing file is logged and leaves Properties
     * empty, so getProperty returns null.
     */
    private static String getSdkProperties(Context context, String key) {
        String value;
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("pakh.video.sdk.properties")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        value = properties.getProperty(key);
        return value;
    }

    /**
     * Reports a video session that an earlier run left unmarked as destroyed, then marks the
     * stored state finished so the same session is not reported again by a later call.
     */
    private static void reportVideoHistoryLog(Context context) {
        boolean destroy = SharedPrefUtils.isVideoDestroy(context);
        String sessionId = SharedPrefUtils.getVideoSessionId(context);
        String flowSn = SharedPrefUtils.getVideoFlowSn(context);
        PLogger.d(TAG, "destroy:" + destroy + ", sessionId:" + sessionId + ", flowSn:" + flowSn);
        // Only a session that was never marked destroyed and still has an id gets a "videoRelease"
        // log. Otherwise reportHTTPData is called with null.
        if (!destroy && !TextUtils.isEmpty(sessionId)) {

            JSONObject video_log = ReportUtil.buildVideoLog("videoRelease", "video illegal destroy", flowSn, sessionId);

            ReportUtil.reportHTTPData(context, video_log);
        } else {
            ReportUtil.reportHTTPData(context, null);
        }

        // The reset runs whether or not anything was reported, so a second call in a row takes the
        // null branch.
        SharedPrefUtils.putVideoDestroy(context, true);
        SharedPrefUtils.putVideoSessionId(context, "");
        SharedPrefUtils.putVideoFlowSn(context, "");
    }
}
