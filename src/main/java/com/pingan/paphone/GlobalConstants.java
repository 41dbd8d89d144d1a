/*
 * Holds the SDK's endpoint addresses as mutable statics that start at the UAT values and are read
 * by the rest of the SDK when it builds requests or connects the websocket. Loading the class runs
 * useServer once with the pakh.video.server property, so both properties must be set before
 * anything first touches this class. A later useServer call rewrites the fields again. Only the
 * HTTP addresses go through at; WS_URL is replaced whole from its own property.
 */
package com.pingan.paphone;

/**
 * The video SDK's service addresses and gateway credentials, set per environment by
 * PAKHVideoSdk.setEnv. The system property pakh.video.server (for example
 * "http://127.0.0.1:9500") points every HTTP address at that server instead, and pakh.video.ws
 * (for example "ws://127.0.0.1:9501/ws") is the signalling websocket; no credential is shipped
 * here.
 */
public class GlobalConstants {

    public static String SERVICE_URL = "https://m.stg-gateway.example/oas/restapi/service?serviceKey=getNativeAppConfig";
    public static String MCP_QUEUEINFO_URL = "https://test-mcp.example:8093/eim-mcp-portal/common/queryQueueInfo.do";
    public static String MCP_CALLDO_URL = "https://test-mcp.example:8093/eim-mcp-portal/common/call.do";
    public static String MCP_URL_PRE = "https://test-mcp.example:8093/eim-mcp-portal/";
    public static String Connected_Video_Flag_URL = "https://m.stg-gateway.example/oas/restapi/service?serviceKey=connectedVideoFlag";
    public static String WS_URL = "wss://ws-gateway.example/ws";

    public static final String serverPathLocal_FAT = "http://fat-gateway.example:30074/oas/restapi/service";
    public static final String serverPathLocal_UAT = "https://m.stg-gateway.example/oas/restapi/service";
    public static final String serverPathLocal_PRO = "https://m.gateway.example/oas/restapi/service";
    /**
     * The active gateway path starts at UAT. Like the other non-final fields, it is the value
     * useServer rewrites, so the _FAT, _UAT and _PRO constants themselves never change.
     */
    public static String serverPath = serverPathLocal_UAT;

    public static final String OPENACC_APP_ID_FAT = "";
    public static final String OPENACC_APP_ID_UAT = "";
    public static final String OPENACC_APP_ID_PRO = "";
    public static String OPENACC_APP_ID = OPENACC_APP_ID_UAT;

    public static final String OPENACC_APP_SECRET_FAT = "";
    public static final String OPENACC_APP_SECRET_UAT = "";
    public static final String OPENACC_APP_SECRET_PRO = "";
    public static String OPENACC_APP_SECRET = OPENACC_APP_SECRET_UAT;

    public static final String OPENACC_CHECK_CHANNEL_URL_FAT = "http://fat-openacc.example/openacc/checkChannel";
    public static final String OPENACC_CHECK_CHANNEL_URL_UAT = "https://test-openacc.example/openacc/checkChannel";
    public static final String OPENACC_CHECK_CHANNEL_URL_PRO = "https://openacc.example/openacc/checkChannel";
    public static String OPENACC_CHECK_CHANNEL_URL = OPENACC_CHECK_CHANNEL_URL_UAT;

    public static final String OPENACC_SAVE_HANGUP_URL_FAT = "http://fat-openacc.example/openacc/saveHangup";
    public static final String OPENACC_SAVE_HANGUP_URL_UAT = "https://test-openacc.example/openacc/saveHangup";
    public static final String OPENACC_SAVE_HANGUP_URL_PRO = "https://openacc.example/openacc/saveHangup";
    public static String OPENACC_SAVE_HANGUP_URL = OPENACC_SAVE_HANGUP_URL_UAT;

    /**
     * The service addresses from queryConfig, as JSON.
     */
    public static String configJson = "";

    static {
        // Runs at class load. With the property unset, only the websocket property is applied and
        // every HTTP address keeps its default.
        useServer(System.getProperty("pakh.video.server"));
    }

    /**
     * Puts server (scheme://host:port) in place of the scheme, host and port of every HTTP
     * address; a null server changes nothing.
     */
    public static void useServer(String server) {
        // Read even when server is null, so the websocket address can be redirected on its own.
        // Without the property the current value is kept.
        WS_URL = System.getProperty("pakh.video.ws", WS_URL);
        if (server == null || server.isEmpty()) {
            return;
        }
        SERVICE_URL = at(server, SERVICE_URL);
        MCP_QUEUEINFO_URL = at(server, MCP_QUEUEINFO_URL);
        MCP_CALLDO_URL = at(server, MCP_CALLDO_URL);
        MCP_URL_PRE = at(server, MCP_URL_PRE);
        Connected_Video_Flag_URL = at(server, Connected_Video_Flag_URL);
        serverPath = at(server, serverPath);
        OPENACC_CHECK_CHANNEL_URL = at(server, OPENACC_CHECK_CHANNEL_URL);
        OPENACC_SAVE_HANGUP_URL = at(server, OPENACC_SAVE_HANGUP_URL);
    }

    private static String at(String server, String url) {
        int start = url.indexOf("://") + 3;
        int path = url.indexOf('/', start);
        // A URL with no path after the host becomes server alone.
        return server + (path < 0 ? "" : url.substring(path));
    }
}
