package com.sollenex.android.client.network;

import com.google.gson.Gson;
import com.sollenex.android.base.util.GsonUtil;

/**
 * The parsers' name for the shared Gson of GsonUtil.
 */
public class GsonProvider {

    public static Gson getGson() {
        return GsonUtil.getGson();
    }
}
