/*
 * Converts a list of QuoteCards objects to and from JSON with the shared GsonUtil instance; null
 * input yields null.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.QuoteCards;

import java.util.List;

/**
 * QuoteCards 列表转换器
 */
public class QuoteCardsListConverter {

    public List<QuoteCards> deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // The TypeToken carries the generic element type, so each entry in the JSON array becomes
        // a QuoteCards object.
        return GsonUtil.getGson().fromJson(jsonString, new TypeToken<List<QuoteCards>>() {
        }.getType());
    }

    public String serialize(List<QuoteCards> obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
