/*
 * Base class for org.json parsers: subclasses parse single objects, while array parsing throws
 * unless a subclass overrides it, as GroupParser does. The static getters share one guard,
 * hasKeyAndValueNotNull, and return the caller's default when the key is absent, holds JSON null
 * or an empty string, or its value cannot be converted. A JSONException raised inside a getter is
 * printed and swallowed rather than passed to the caller.
 */
package com.sollenex.android.common.model.parser;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T> implements Parser<T>{
	
	@Override
	public abstract T parse(JSONObject object) throws JSONException;
	@Override
	public ArrayList parse(JSONArray array) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}
	
	/**
	 * True only when the key exists, is not JSON null, and its string form is non-empty, so {"a":
	 * 0} passes (as "0") but {"a": ""} does not.
	 */
	public static boolean hasKeyAndValueNotNull(final JSONObject object, String key) throws JSONException {
		if (object.has(key)) {
			return object.opt(key) != null && !object.isNull(key) && !TextUtils.isEmpty(object.getString(key));
		}
		return false;
	}
	
	public static long getLong(final JSONObject object, String key, long defValue) {
		try {
			if (hasKeyAndValueNotNull(object, key)) {
				// getLong also accepts numeric strings such as "12"; a non-numeric value throws,
				// and the method then returns defValue.
				return object.getLong(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	public static String getString(final JSONObject json, String key, String defValue) {
		try {
			if (hasKeyAndValueNotNull(json, key)) {
				return json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	public static int getInt(final JSONObject json, String key, int defValue) {
		try {
			if (hasKeyAndValueNotNull(json, key)) {
				return json.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	public static boolean getBoolean(final JSONObject json, String key, boolean defValue) {
		try {
			if (hasKeyAndValueNotNull(json, key)) {
				return json.getBoolean(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	public static double getDouble(final JSONObject json, String key, double defValue) {
		try {
			if (hasKeyAndValueNotNull(json, key)) {
				return json.getDouble(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defValue;
	}
}
