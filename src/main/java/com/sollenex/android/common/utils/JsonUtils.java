/*
 * Reports whether a Gson object lacks a usable field: true for a null object or name, an absent
 * key, or a JSON null value.
 */
package com.sollenex.android.common.utils;

import com.google.gson.JsonObject;

public class JsonUtils {

    public static boolean isJsonFieldMissing(JsonObject object, String fieldName) {
        if (object == null || fieldName == null) {
            return true;
        }
        if (!object.has(fieldName) || object.get(fieldName) == null || object.get(fieldName).isJsonNull()) {
            return true;
        }

        return false;
    }

}
