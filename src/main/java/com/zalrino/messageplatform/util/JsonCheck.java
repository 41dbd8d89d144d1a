package com.zalrino.messageplatform.util;

public class JsonCheck {

	/**
	 * Returns true when the string starts with neither a '{' nor a '['
	 */
	public static  boolean isNotJson(String json) {
		// Only the first character is checked, so leading whitespace reads as not JSON.
		return !(json.startsWith("[") || json.startsWith("{"));
	}

}
