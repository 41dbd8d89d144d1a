/*
 * Encrypts and decrypts strings with an RC4 keystream, wrapping the result as Base64 or lowercase
 * hex text. Each char stands for one byte: input bytes are mapped to an ISO-8859-1 string so every
 * char is 0 to 255. HloveyRC4 XORs those chars with the keystream, and the result goes back to
 * bytes through the same charset. Because RC4 is symmetric, each decode method runs the same
 * HloveyRC4 call and then reads the bytes as UTF-8.
 */
package com.pingan.pavideo.main.utils;

import com.pingan.pavideo.main.utils.aes.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class RC4 {
	static String charset = "ISO-8859-1";

	private static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			// Only the low 8 bits are kept, so each char becomes exactly two hex digits, e.g. char
			// 10 becomes "0a".
			String hex = Integer.toHexString(ch & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			str = str + hex;
		}
		return str;

	}

	private static byte[] HexString2Bytes(String src) {
		int size = src.length();
		// Two hex digits make one byte; an odd trailing digit is ignored.
		byte[] ret = new byte[size / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < size / 2; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	private static byte uniteBytes(byte highDigit, byte lowDigit) {
		// Byte.decode parses one hex digit, e.g. 'a' gives 10, which is then shifted up 4 bits;
		// XOR with a low digit of 3 gives 0xA3.
		char high = (char) (Byte.decode("0x" + new String(new byte[]{highDigit}))
				.byteValue());
		high = (char) (high << 4);

		char low = (char) (Byte.decode("0x" + new String(new byte[]{lowDigit}))
				.byteValue());
		char combined = (char) (high ^ low);
		return (byte) combined;

	}

	public static String HloveyRC4(String aInput, String aKey) {
		int[] s = new int[256];
		byte[] key = new byte[256];
		for (int k = 0; k < 256; k++) {
			s[k] = k;

		}
		// The key is repeated to fill 256 entries; an empty key makes i % 0 throw
		// ArithmeticException.
		for (short i = 0; i < 256; i++) {

			key[i] = (byte) (aKey.charAt(i % aKey.length()));
		}
		// RC4 key scheduling: permutes the identity table s using the key bytes.
		for (int j = 0, i = 0; i < 256; i++) {

			j = (j + s[i] + (key[i] & 0xFF)) % 256;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;

		}
		int i = 0;
		int j = 0;

		char[] content = aInput.toCharArray();
		char[] xorIndex = new char[content.length];

		// For each char: advance i and j, swap the two entries, and XOR with s[(s[i] + s[j]) mod
		// 256]; since s[j] is below 256, the inner % 256 changes nothing.
		for (int k = 0; k < content.length; k++) {

			i = (i + 1) % 256;
			j = (j + s[i]) % 256;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;

			xorIndex[k] = (char) (content[k] ^ s[(s[i] + s[j] % 256) % 256]);

		}

		return new String(xorIndex);

	}

	public static String encodeWithBase64(String data, String keyWord)throws UnsupportedEncodingException {

		// Converts the text to bytes in the platform default charset and maps each byte to one
		// char for the cipher.
		data = new String(data.getBytes(), charset);
		data = HloveyRC4(data, keyWord);
		data = Base64.encodeBytes(data.getBytes(charset));

		return data;

	}

	public static String decodeWithBase64(String data, String keyWord)throws IOException {

		data = new String(Base64.decode(data), charset);

		data = HloveyRC4(data, keyWord);


		// After decryption each char is one byte again, and reading those bytes as UTF-8 restores
		// the text.
		data = new String(data.getBytes(charset), "utf8");

		return data;
	}

	public static String encodeWithHex(String data, String keyWord)throws UnsupportedEncodingException {

		data = new String(data.getBytes(), "ISO-8859-1");

		data = HloveyRC4(data, keyWord);

		data = toHexString(data);
		return data;

	}

	public static String decodeWithHex(String data, String keyWord)throws UnsupportedEncodingException {

		data = new String(RC4.HexString2Bytes(data), charset);

		data = HloveyRC4(data, keyWord);

		data = new String(data.getBytes(charset), "utf-8");

		return data;

	}
}
