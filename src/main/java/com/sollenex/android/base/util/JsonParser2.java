/*
 * Reads typed values by key from Gson JsonObjects and substitutes the caller's default when the
 * object, key or value is absent or JSON null. isMissing gates every getter. The numeric and
 * boolean getters also swallow conversion exceptions and return the default, while getString lets
 * them propagate. The OrZero, OrNull and OrEmpty variants only fix the default.
 */
package com.sollenex.android.base.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class JsonParser2 {

    /**
     * True for a null object or key, an absent key, or a JsonNull value; an empty string, array or
     * object counts as present.
     */
    public static boolean isMissing(JsonObject object, String key) {
        if(object == null || key == null) {
            return true;
        }

        return !(object.has(key)
                && object.get(key) != null
                && !object.get(key).isJsonNull());
    }

    public static int getInt(JsonObject object, String key, int defaultValue) {
        try {
            if (isMissing(object, key)) {
                return defaultValue;
            }

            // Gson parses numeric strings, so "12" yields 12. A value such as "abc" or a nested
            // object throws inside the try, and the default is returned.
            return object.get(key).getAsInt();
        }catch (Exception e){}

        return defaultValue;
    }

    public static int getIntOrZero(JsonObject object, String key) {
        return getInt(object, key, 0);
    }

    public static long getLongOrZero(JsonObject object, String key) {
        return getLong(object, key, 0l);
    }

    public static long getLong(JsonObject object, String key, long defaultValue) {
        try {
            if (isMissing(object, key)) {
                return defaultValue;
            }

            return object.get(key).getAsLong();
        }catch (Exception e){}

        return defaultValue;
    }

    public static float getFloatOrZero(JsonObject object, String key) {
        return getFloat(object, key, 0f);
    }

    public static float getFloat(JsonObject object, String key, float defaultValue) {
        try {
            if (isMissing(object, key)) {
                return defaultValue;
            }

            return object.get(key).getAsFloat();
        }catch (Exception e){}

        return defaultValue;
    }

    public static double getDoubleOrZero(JsonObject object, String key) {
        return getDouble(object, key, 0d);
    }

    public static double getDouble(JsonObject object, String key, double defaultValue) {
        try {
            if (isMissing(object, key)) {
                return defaultValue;
            }

            return object.get(key).getAsDouble();
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static String getStringOrNull(JsonObject object, String key) {
        return getString(object, key, null);
    }
    public static String getStringOrEmpty(JsonObject object, String key) {
        return getString(object, key, "");
    }

    public static String getString(JsonObject object, String key, String defaultValue) {
        if (isMissing(object, key)) {
            return defaultValue;
        }

        // There is no try here, so an object value, or an array not holding exactly one element,
        // throws from getAsString instead of returning the default.
        return object.get(key).getAsString();
    }

    public static boolean getBoolean(JsonObject object, String key, boolean defaultValue) {
        try {
            if (isMissing(object, key)) {
                return defaultValue;
            }

            return object.get(key).getAsBoolean();
        }catch (Exception e){}

        return defaultValue;
    }

    /**
     * A null array gives an empty list; a JsonNull or non-primitive element throws from
     * getAsString.
     */
    public static List<String> toStringList(JsonArray jsonArray) {
        List<String> list = new ArrayList<>();
        if(jsonArray == null) {
            return list;
        }

        for(int i = 0; i < jsonArray.size(); i++) {
            list.add(jsonArray.get(i).getAsString());
        }

        return list;
    }
}
