/*
 * Contract for org.json parsers: one item from an object, or a raw list from an array.
 */
package com.sollenex.android.common.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {

    T parse(JSONObject jobj) throws JSONException;
    ArrayList parse(JSONArray jobj) throws JSONException;

}
