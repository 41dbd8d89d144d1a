/*
 * Converts a User to and from a JSON string with the shared Gson from GsonUtil; null input gives
 * null in both directions.
 */
package com.sollenex.android.v2.base.converter;

import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.User;

public class UserConverter {

    public User deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        return GsonUtil.getGson().fromJson(jsonString, User.class);
    }

    public String serialize(User obj) {
        if (obj == null) {
            return null;
        }

        return GsonUtil.getGson().toJson(obj);
    }
}
