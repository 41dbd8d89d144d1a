/*
 * Converts a UserVerifyType to and from JSON with a new default Gson per call instead of the
 * shared GsonUtil instance; null maps to null.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.Gson;
import com.sollenex.android.community.model.UserVerifyType;

public class UserVerifyTypeConverter {

    public UserVerifyType deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        return new Gson().fromJson(jsonString, UserVerifyType.class);
    }

    public String serialize(UserVerifyType obj) {
        if (obj == null) {
            return null;
        }

        return new Gson().toJson(obj);
    }
}
