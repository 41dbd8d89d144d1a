/*
 * Converts an Offer to and from a JSON string with the shared Gson from GsonUtil, and returns null
 * for null input in both directions.
 */
package com.sollenex.android.v2.base.converter;

import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Offer;

/**
 * Offer 转换器
 */
public class OfferConverter {

    public Offer deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        return GsonUtil.getGson().fromJson(jsonString, Offer.class);
    }

    public String serialize(Offer obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
