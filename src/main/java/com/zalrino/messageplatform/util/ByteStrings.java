package com.zalrino.messageplatform.util;

import java.nio.charset.Charset;

/**
 * UTF-8 between strings and bytes. A null stays null.
 */
public class ByteStrings {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String asString(byte[] bytes) {
		return bytes == null ? null : new String(bytes, UTF8);
	}

	public static byte[] asBytes(String s) {
		return s == null ? null : s.getBytes(UTF8);
	}
}
