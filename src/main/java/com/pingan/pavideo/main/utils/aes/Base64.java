/*
 * Wraps android.util.Base64: encoding emits a single line with no newlines, and decoding uses the
 * default flags.
 */
package com.pingan.pavideo.main.utils.aes;

/**
 * Base64 without line breaks, over android.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
