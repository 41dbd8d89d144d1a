/*
 * Flattens JSON into one list by passing each element to a sub-parser. The object form walks every
 * key, requires each value to be an array, and appends the items of all those arrays to the same
 * list. The array form parses a single array. JSON null elements are skipped.
 */
package com.sollenex.android.common.model.parser;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GroupParser extends AbstractParser<ArrayList> {
	
	protected Parser<? extends Object> mSubParser;
	
	public GroupParser(Parser mSubParser) {
		this.mSubParser = mSubParser;
	}

	@Override
	public ArrayList<Object> parse(JSONObject object) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object val = object.get(key);
			// Any value that is not an array stops the whole parse with an exception, and items
			// already collected are discarded.
			if (val instanceof JSONArray) {
				parse(list, (JSONArray) val);
			} else {
				throw new JSONException("Could not parse data.");
			}
		}
		return list;
	}

	@Override
	public ArrayList parse(JSONArray array) throws JSONException {
		ArrayList list = new ArrayList();
		parse(list, array);
		return list;
	}
	
	protected void parse(ArrayList list, JSONArray array) throws JSONException {
		int length = array.length();
		for (int i = 0; i < length; i++) {
			Object object = array.get(i);
			if (object == null || object == JSONObject.NULL) {
				continue;
			}
			// A nested array goes to the sub-parser's array overload and anything else is cast to
			// JSONObject, so a bare string or number element throws ClassCastException.
			if (object instanceof JSONArray) {
				list.add(mSubParser.parse((JSONArray) object));
			} else {
				list.add(mSubParser.parse((JSONObject) object));
			}
		}
	}
}
