/*
 * Thin JSONArray subclass that only parses a JSON string and throws JSONException on malformed
 * input.
 */
package com.sollenex.android.common.model;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class SNBJsonArray extends JSONArray {
    public SNBJsonArray(String jsonString) throws JSONException {
        super(jsonString);
    }
}
