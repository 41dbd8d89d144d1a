package com.zalrino.messageplatform.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalrino.messageplatform.data.Menu;
import com.zalrino.messageplatform.data.Message;

import java.util.List;

/**
 * JSON bodies of requests and responses, and the stored forms of menus and system events.
 */
public class Json {

	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static JsonElement parseJson(String json) {
		return new JsonParser().parse(json);
	}

	public static Message toMessage(JsonObject obj) {
		return gson.fromJson(obj, Message.class);
	}

	public static List<Message> toMessageList(JsonElement array) {
		return gson.fromJson(array, new TypeToken<List<Message>>() {
		}.getType());
	}

	public static Menu toMenu(JsonObject obj) {
		return gson.fromJson(obj, Menu.class);
	}
}
