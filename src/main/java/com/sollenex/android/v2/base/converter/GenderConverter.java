/*
 * Converts a User.Gender to and from JSON with a new default Gson per call, not the shared
 * GsonUtil instance; null maps to null.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.Gson;
import com.sollenex.android.community.model.User;

public class GenderConverter {

    public User.Gender deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        return new Gson().fromJson(jsonString, User.Gender.class);
    }

    public String serialize(User.Gender obj) {
        if (obj == null) {
            return null;
        }

        return new Gson().toJson(obj);
    }
}
