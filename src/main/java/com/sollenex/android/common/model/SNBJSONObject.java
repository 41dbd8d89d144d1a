/*
 * Thin JSONObject subclass that only parses a JSON string and throws JSONException on malformed
 * input.
 */
package com.sollenex.android.common.model;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SNBJSONObject extends JSONObject {
    public SNBJSONObject(String jsonString) throws JSONException {
        super(jsonString);
    }
}
