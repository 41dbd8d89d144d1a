/*
 * Converts a list of image strings to and from a JSON array with the shared Gson instance, passing
 * null through in both directions.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答者头像列表转换器
 */
public class ReplyUserImagesConverter {

    public List<String> deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the generic ArrayList<String> type, which a plain
        // class literal would erase.
        return GsonUtil.getGson().fromJson(jsonString, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public String serialize(List<String> obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
