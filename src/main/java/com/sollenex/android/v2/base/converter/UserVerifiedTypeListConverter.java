/*
 * Converts an ArrayList of UserVerifiedType to and from JSON using a new default Gson per call;
 * null maps to null.
 */
package com.sollenex.android.v2.base.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.community.model.UserVerifiedType;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserVerifiedTypeListConverter {

    public ArrayList<UserVerifiedType> deserialize(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // Without this TypeToken Gson would not know the element type; with it each entry becomes
        // a UserVerifiedType.
        Type listType = new TypeToken<ArrayList<UserVerifiedType>>(){}.getType();
        return new Gson().fromJson(jsonString, listType);
    }

    public String serialize(ArrayList<UserVerifiedType> obj) {
        if (obj == null) {
            return null;
        }

        return new Gson().toJson(obj);
    }
}
