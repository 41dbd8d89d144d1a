/*
 * Readers for org.json values that return "" or 0.0 in place of an exception when the input string
 * is malformed, the key is missing, the value is JSON null, or the value cannot be converted.
 */
package com.sollenex.android.common.model.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	public static String getString(String jsonStr, String key) {
		try {
			return getString(new JSONObject(jsonStr), key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getString(final JSONObject obj, String key) {
		try {
			// isNull is true both for a missing key and for JSON null, so either case gives the
			// empty result.
			if (obj.isNull(key)) {
				return "";
			} else {
				return obj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static double getDouble(final JSONObject obj, String key) {
		try {
			if (obj.isNull(key)) {
				return 0.00d;
			} else {
				return obj.getDouble(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0.00d;
	}
	
	public static double getDouble(final JSONArray obj, int index) {
		try {
			return obj.getDouble(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0.0;
	}

}
