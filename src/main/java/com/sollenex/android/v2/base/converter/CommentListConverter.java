/*
 * Converts a list of Comment objects to and from JSON text with the shared GsonUtil instance; a
 * null input gives a null result.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Comment;

import java.util.List;

/**
 * Comment 转换器
 */
public class CommentListConverter {

    public List<Comment> deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // The anonymous TypeToken keeps the generic element type, so Gson builds Comment objects
        // for each entry.
        return GsonUtil.getGson().fromJson(jsonString, new TypeToken<List<Comment>>() {
        }.getType());
    }

    public String serialize(List<Comment> obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
