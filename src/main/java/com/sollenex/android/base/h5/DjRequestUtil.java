package com.sollenex.android.base.h5;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the fund pages' service (paths such as "/index_eva/dj"), on the app's host, signed
 * in with the user's token.
 */
public class DjRequestUtil {

    public abstract static class DjCallback {

        public abstract void onSuccess(JsonElement response);

        public void onFailure() {
        }
    }

    public static String toAbsoluteUrl(String path) {
        return UrlBuilder.buildUrl(path);
    }

    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", String.format("xq_a_token=%s", UserSession.getInstance().getAccessToken()));
        return headers;
    }

    /**
     * @param params sent as text: primitives as their value, anything else as JSON
     * @param host   the screen the answer goes to; it is dropped once the screen is gone
     */
    public static void send(String path, String method, JsonObject params, final DjCallback callback, HostLiveness host) {
        HashMap<String, String> query = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                JsonElement value = entry.getValue();
                query.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : GsonUtil.getGson().toJson(value));
            }
        }
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().request(toAbsoluteUrl(path), method, query, buildHeaders(), new HostBoundRequest<JsonElement>(host) {
            @Override
            public void onSuccess(JsonElement response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                callback.onFailure();
            }
        });
    }
}
