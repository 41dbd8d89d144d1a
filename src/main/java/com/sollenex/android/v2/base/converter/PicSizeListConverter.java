/*
 * Converts a list of PicSize objects to and from JSON with the shared GsonUtil instance; null
 * input yields null.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.PicSize;

import java.util.ArrayList;
import java.util.List;

public class PicSizeListConverter {

    public List<PicSize> deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // The type token names ArrayList, so deserialize returns an ArrayList of PicSize, while
        // serialize accepts any List.
        return GsonUtil.getGson().fromJson(jsonString, new TypeToken<ArrayList<PicSize>>() {
        }.getType());
    }

    public String serialize(List<PicSize> obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
