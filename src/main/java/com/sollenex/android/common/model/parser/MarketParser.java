/*
 * Gson parser that reads the data object of a response. In plain mode it deserializes data, or the
 * member of data with the given name, straight into the target type. In quote mode it first
 * flattens each item with analyseQuote and then deserializes the result. Flattening lifts the
 * fields of the item's quote object to the top level and adds market, tags and every entry of
 * others beside them.
 */
package com.sollenex.android.common.model.parser;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.parser.GsonParser;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class MarketParser<T> extends GsonParser<T> {

	private String name;
	private boolean isQuote = false;
	private Type type;

	public MarketParser(String name, Type type) {
		super(name, type);
		this.name = name;
		this.type = type;
	}

	/**
	 * Only the type reaches GsonParser here; the name is kept in this class's own field.
	 */
	public MarketParser(String name, Type type, boolean isQuote ) {
		super(type);
		this.type = type;
		this.name = name;
		this.isQuote = isQuote;
	}

	public MarketParser(Type type) {
		super(type);
		this.type = type;
	}

	@Override
	public T parse(String json)  {
		JsonObject obj =  GsonUtil.getGson().fromJson(json,
                JsonObject.class);
		JsonObject data = obj.get("data").getAsJsonObject();
		JsonElement dataJson = data;
		if (!isQuote) {
			if (!TextUtils.isEmpty(name)) {
				return GsonUtil.getGson().fromJson(data.get(name), type);
			}
			return GsonUtil.getGson().fromJson(dataJson, type);
		} else {
			if (!TextUtils.isEmpty(name)) {
				dataJson = data.get(name);
			}
			if (dataJson.isJsonArray()) {
				dataJson =analyseQuoteArray(dataJson.getAsJsonArray());
			} else {

				// A single quote also gets original_json, which holds the flattened object's JSON
				// text as it was before that property was added.
				dataJson = analyseQuote(dataJson.getAsJsonObject());
				dataJson.getAsJsonObject().addProperty("original_json", dataJson.toString());
			}
		}
		return GsonUtil.getGson().fromJson(dataJson, type);
	}

	/**
	 * Replaces each element of the array with its flattened form in place; every element must be a
	 * JSON object.
	 */
	private JsonArray analyseQuoteArray(JsonArray array) {
		for (int i = 0; i < array.size(); i++) {
			array.set(i, analyseQuote(array.get(i).getAsJsonObject()));
		}

		return array;
	}

	private JsonObject analyseQuote(JsonObject jsonObject) {
		JsonObject decompressObject = new JsonObject();
		if (jsonObject.has("quote") && !jsonObject.get("quote").isJsonNull()) {
			// The quote object itself is reused, not copied, so the added fields also change the
			// parsed input tree.
			decompressObject = jsonObject.getAsJsonObject("quote");
			if (decompressObject.has("turnover_rate")) {
				JsonElement turnoverRate = decompressObject.get("turnover_rate");
				if (!turnoverRate.isJsonNull()) {
					String turnoverRateString = turnoverRate.getAsString();
					// A turnover rate without a percent sign is formatted to two decimals with "%"
					// appended, so "0.1234" becomes "0.12%"; a value that already contains % is
					// left unchanged.
					if (turnoverRateString != null && !turnoverRateString.contains("%")) {
						decompressObject.addProperty("turnover_rate", String.format("%.2f%%", Float.valueOf(turnoverRateString)));
					}
				}
			}
		}
		if (jsonObject.has("market") && !jsonObject.get("market").isJsonNull()) {
			decompressObject.add("market", jsonObject.getAsJsonObject("market"));
		}

		if (jsonObject.has("tags") && !jsonObject.get("tags").isJsonNull()) {
			decompressObject.add("tags", jsonObject.getAsJsonArray("tags"));
		} 
		// Others
		if (jsonObject.has("others")) {
			JsonObject otherObject = jsonObject.getAsJsonObject("others");
			Set<Map.Entry<String, JsonElement>> entrySet = otherObject.entrySet();
			// Entries from others are added last, so a key that also appears in quote, market or
			// tags takes its value from others.
			for(Map.Entry<String, JsonElement> e : entrySet) {
				decompressObject.add(e.getKey(), e.getValue());
			} 
		}

		return decompressObject;
	}
}
