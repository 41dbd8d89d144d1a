/*
 * Converts a Card to and from a JSON string with the shared Gson from GsonUtil, and returns null
 * for null input in both directions.
 */
package com.sollenex.android.v2.base.converter;

import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Card;

/**
 * Card 转换器
 */
public class CardConverter {

    public Card deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // The Card class passed here tells Gson which fields to fill from the JSON.
        return GsonUtil.getGson().fromJson(jsonString, Card.class);
    }

    public String serialize(Card obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
