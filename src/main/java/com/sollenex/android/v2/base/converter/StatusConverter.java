/*
 * Converts a Status to and from a JSON string with the shared Gson from GsonUtil, and returns null
 * for null input in both directions.
 */
package com.sollenex.android.v2.base.converter;

import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Status;

/**
 * Status 转换器
 */
public class StatusConverter {

    public Status deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        return GsonUtil.getGson().fromJson(jsonString, Status.class);
    }

    public String serialize(Status obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
