/*
 * Converts a list of PaidMention objects to and from JSON with the shared GsonUtil instance; null
 * input yields null.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.PaidMention;

import java.util.List;

/**
 * PaidMention 列表转换器
 */
public class PaidMentionListConverter {

    public List<PaidMention> deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // The TypeToken carries the generic element type, so each entry in the JSON array becomes
        // a PaidMention.
        return GsonUtil.getGson().fromJson(jsonString, new TypeToken<List<PaidMention>>() {
        }.getType());
    }

    public String serialize(List<PaidMention> obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
