/*
 * Static helpers for strings and loosely typed values: blank tests, checks on IDs, phone numbers
 * and digit strings, conversions that fall back to a default, search-and-replace, splitting and
 * joining, trimming, and file-path pieces. The methods keep no state between calls, and several
 * build on others. The emptiness checks feed the validators, replace backs delete and the one-pass
 * branch of replaceAll, replaceFirst drives replaceAll's loop, and hasLength guards the trimming
 * helpers and replaceOldToNew. Single-string and varargs isEmpty/isNotEmpty overloads coexist, and
 * a call with one String binds to the single-string form. getFilePath and nowdateToString read the
 * current clock, and maxLenByte also writes to standard output.
 */
package com.pingan.pavideo.main.im.rsa;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 * 
 */
public class PPStringUtils {

	private static final String COMMA_SEPARATOR = ",";
	private static final String CURRENT_PATH = ".";
	private static final char EXTENSION_SEPARATOR = '.';
	private static final String FOLDER_SEPARATOR = "/";
	private static final String TOP_PATH = "..";
	private static final String WINDOWS_FOLDER_SEPARATOR = "\\";

	// 中国数字列表
	private static final char cnNumbers[] = { '零', '壹', '贰', '叁', '肆', '伍',
			'陆', '柒', '捌', '玖' };
	// 数字序列，分别从元开始，十，百，千，万，十万，百万，千万，亿，...依次增大。
	private static final char series[] = { '元', '拾', '百', '仟', '万', '拾', '百',
			'仟', '亿' };

	/**
	 * Indexed from Sunday at 0; getWeekCn maps the numbers 1 to 7 onto it.
	 */
	private static String[] cnWeek = new String[] { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Date format used by nowdateToString and so by getFilePath for its dated folder name.
	 */
	public static final String patternD = "yyyyMMdd";

	/**
	 * 任一字符串为空(或参数为空)时返回true
	 */
	public static boolean isEmpty(String... ss) {
		// A null or zero-length array counts as empty, so calling with no arguments gives true,
		// and a single null or whitespace-only element is enough to return true. A call with
		// exactly one String binds to the non-varargs overload further down, so this form runs
		// only for two or more strings or an explicit array.
		if (ss == null || ss.length == 0) {
			return true;
		}
		for (String s : ss.clone()) {
			if (s == null || s.trim().equals("")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 所有字符串都不为空时返回true
	 */
	public static boolean isNotEmpty(String... ss) {
		// Exact opposite of the varargs isEmpty: no arguments gives false, and every element must
		// be non-null with at least one non-whitespace character, so isNotEmpty("a", "  ") is
		// false.
		if (ss == null || ss.length == 0) {
			return false;
		}
		for (String s : ss.clone()) {
			if (s == null || s.trim().equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns -1 for null and 1 for any object it does not treat as sized, so length(5) is 1 while
	 * length(new int[3]) is 3; StringBuffer, collections and maps report their own size.
	 */
	public static int length(Object object) {
		if (object == null)
			return -1;
		if (object instanceof String)
			return ((String) object).length();
		if (object instanceof StringBuffer) {
			return ((StringBuffer) object).length();
		}
		if (object instanceof Collection)
			return ((Collection) object).size();
		if (object instanceof Map)
			return ((Map) object).size();
		if (object.getClass().isArray()) {
			if (object instanceof Object[])
				return ((Object[]) object).length;
			// Primitive arrays can't be cast to Object[], so the component type name selects the
			// matching primitive cast; a long[] of four elements takes the "long" branch and
			// returns 4.
			String filed = object.getClass().getComponentType().getName();
			if (filed.equals("byte"))
				return ((byte[]) object).length;
			if (filed.equals("char"))
				return ((char[]) object).length;
			if (filed.equals("double"))
				return ((double[]) object).length;
			if (filed.equals("float"))
				return ((float[]) object).length;
			if (filed.equals("int"))
				return ((int[]) object).length;
			if (filed.equals("long"))
				return ((long[]) object).length;
			if (filed.equals("short"))
				return ((short[]) object).length;
			if (filed.equals("boolean")) {
				return ((boolean[]) object).length;
			}
		}
		return 1;
	}

	/**
	 * Compiled afresh by stringFilter on each call; every char in this class is removed from the
	 * input.
	 */
	private static final String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; // 过滤特殊字符,包括中文标点

	/**
	 * Accepts 6 to 20 ASCII letters and digits that start with a letter; the regex alone needs
	 * only two chars and the length test raises the floor. "abc123" passes, "1abcde" fails on its
	 * first char and "abc12" fails on length.
	 */
	public static boolean isValidHeartID(String inputHeartID) {
		if (isEmpty(inputHeartID)) {
			return false;
		}
		if (inputHeartID.matches("^[A-Za-z]+[A-Za-z0-9]+$")
				&& inputHeartID.length() >= 6 && inputHeartID.length() <= 20) {
			return true;
		}
		return false;
	}

	/**
	 * Two formats: text led by 65, 065 or 0065 must continue with 8 or 9 and then seven digits, so
	 * "6591234567" passes; anything else must be 11 digits starting with 1 and a second digit of
	 * 3, 4, 5, 7 or 8. Text with one of the 65 prefixes is never tried against the 11-digit rule.
	 */
	public static boolean isValidMobilephone(String inputMobilephone) {
		if (isEmpty(inputMobilephone)) {
			return false;
		}
		if (inputMobilephone.startsWith("65")
				|| inputMobilephone.startsWith("065")
				|| inputMobilephone.startsWith("0065")) {
			if (inputMobilephone.matches("^65[89]\\d{7}$")
					|| inputMobilephone.matches("^065[89]\\d{7}$")
					|| inputMobilephone.matches("^0065[89]\\d{7}$")) {
				return true;
			}
		} else if (inputMobilephone.matches("^1[34578]\\d{9}$")) {
			return true;
		}
		return false;
	}

	/**
	 * Any non-blank string of at most 20 UTF-16 units passes; leading and trailing spaces count
	 * toward the length.
	 */
	public static boolean isValidNickname(String inputNickID) {
		if (isEmpty(inputNickID)) {
			return false;
		}
		if (inputNickID.length() <= 20) {
			return true;
		}
		return false;
	}

	/**
	 * 判断参数是否都为数字
	 * 
	 * @param parms
	 * @return
	 */
	public static boolean isParameterValid(String... parms) {
		// Binds to the varargs isEmpty, so no arguments, a null entry or a blank entry all fail
		// before the digit test, which also keeps the matcher away from null. ("12", "3a") fails
		// on the second value.
		if (isEmpty(parms)) {
			return false;
		}
		for (String str : parms) {
			if (!str.matches("[0-9]*")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 去除字符串中的无效XML字符
	 * 
	 * @param in
	 *            String
	 * @return String
	 */
	public static String stripNonValidXMLCharacters(String in) {
		StringBuffer out = new StringBuffer();
		char current;

		if (in == null || "".equals(in))
			return ""; // vacancy test.
		// Keeps tab, newline and carriage return plus chars in the listed ranges; other control
		// chars below 0x20 are dropped, so a string holding char 0x01 between "a" and "b" becomes
		// "ab".
		for (int i = 0; i < in.length(); i++) {
			current = in.charAt(i); // NOTE: No IndexOutOfBoundsException
									// caught here; it should not happen.
			if ((current == 0x9) || (current == 0xA) || (current == 0xD)
					|| ((current >= 0x20) && (current <= 0xD7FF))
					|| ((current >= 0xE000) && (current <= 0xFFFD))
					|| ((current >= 0x10000) && (current <= 0x10FFFF)))
				out.append(current);
		}
		return out.toString();
	}

	/**
	 * Only a String[] (returned as the same array) or a single String (wrapped) yields entries;
	 * null and every other type give an empty array.
	 */
	public static String[] parseArray(Object value) {
		if (value == null)
			return new String[0];
		if ((value.getClass().isArray()) && (value instanceof String[]))
			return (String[]) value;

		if ((value instanceof String)) {
			return new String[] { (String) value };
		}
		return new String[0];
	}

	public static String parseString(Object value) {
		return parseString(value, "");
	}

	/**
	 * Takes the first element of a String[] or the String itself. Null, other types, an empty
	 * array and an empty string all fall back to defValue, so ({"", "b"}, "x") gives "x". Nothing
	 * is trimmed, so " " is returned as is.
	 */
	public static String parseString(Object value, String defValue) {
		String str = null;

		if (value != null) {
			if ((value.getClass().isArray()) && (value instanceof String[])) {
				String[] arr = (String[]) value;

				if (arr.length > 0)
					str = arr[0];
			} else if ((value instanceof String)) {
				str = (String) value;
			}

		}

		return str == null ? defValue : str.length() > 0 ? str : defValue;
	}

	public static int parseInt(Object value) {
		return parseInt(value, 0);
	}

	/**
	 * defValue doubles as the result. A String is parsed exactly, with no trimming, so " 5" falls
	 * back; a Number is narrowed with intValue, so 3.9 gives 3; a failed parse or any other type
	 * leaves the default. The long, float and double versions below follow the same shape.
	 */
	public static int parseInt(Object value, int defValue) {
		if ((value != null) && ((value instanceof String))) {
			try {
				defValue = Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
			}
		} else if ((value instanceof Number)) {
			defValue = ((Number) value).intValue();
		}
		return defValue;
	}

	public static long parseLong(Object value) {
		return parseLong(value, 0L);
	}

	public static long parseLong(Object value, long defValue) {
		if ((value != null) && ((value instanceof String))) {
			try {
				defValue = Long.parseLong((String) value);
			} catch (NumberFormatException e) {
			}
		} else if ((value instanceof Number)) {
			defValue = ((Number) value).longValue();
		}
		return defValue;
	}

	public static float parseFloat(Object value) {
		return parseFloat(value, 0.0F);
	}

	public static float parseFloat(Object value, float defValue) {
		if ((value != null) && ((value instanceof String))) {
			try {
				defValue = Float.parseFloat((String) value);
			} catch (NumberFormatException e) {
			}
		} else if ((value instanceof Number)) {
			defValue = ((Number) value).floatValue();
		}
		return defValue;
	}

	public static double parseDouble(Object value) {
		return parseDouble(value, 0.0D);
	}

	public static double parseDouble(Object value, double defValue) {
		if ((value != null) && ((value instanceof String))) {
			try {
				defValue = Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
			}
		} else if ((value instanceof Number)) {
			defValue = ((Number) value).doubleValue();
		}
		return defValue;
	}

	public static boolean parseBoolean(Object value) {
		return parseBoolean(value, false);
	}

	/**
	 * Only "true" or "false" in any letter case and the exact strings "1" or "0" change the
	 * result: "TRUE" gives true, while "yes" keeps defValue. Boolean objects are unwrapped, and
	 * other types keep the default.
	 */
	public static boolean parseBoolean(Object value, boolean defValue) {
		if ((value != null) && ((value instanceof String))) {
			String str = (String) value;
			if ((str.toLowerCase().equals("true")) || (value.equals("1"))) {
				defValue = true;
			} else if ((str.toLowerCase().equals("false"))
					|| (value.equals("0"))) {
				defValue = false;
			}
		} else if ((value instanceof Boolean)) {
			defValue = ((Boolean) value).booleanValue();
		}
		return defValue;
	}

	public static String arrayToString(Object[] values) {
		return arrayToString(values, ",");
	}

	public static String arrayToString(Object[] values, String separator) {
		return arrayToString(values, separator, "");
	}

	/**
	 * Each element is wrapped in specialChars on both sides and joined by split, so (["a", "b"],
	 * ",", "'") gives "'a','b'". A blank specialChars adds nothing, a null element is appended as
	 * "null", a null array returns null and an empty one returns "".
	 */
	public static String arrayToString(Object[] ids, String split, String specialChars) {
		if (ids == null) {
			return null;
		}

		StringBuffer result = new StringBuffer();
		int count = ids.length;

		for (int i = 0; i < count; ++i) {
			if (i > 0) {
				result.append(split);
			}
			if (isNotEmpty(specialChars)) {
				result.append(specialChars);
			}
			result.append(ids[i]);
			if (isNotEmpty(specialChars))
				result.append(specialChars);
		}
		return result.toString();
	}

	public static boolean isEmpty(String str) {
		return (str == null) || (str.trim().length() == 0);
	}

	/**
	 * True when str is blank or longer than nMaxLen, so ("abcdef", 5) is true; it doubles as a
	 * length check.
	 */
	public static boolean isEmpty(String str, int nMaxLen) {
		if (isEmpty(str)) {
			return true;
		}
		return nMaxLen < str.length();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Does not trim, and is true only when the length exceeds nMaxLen, so it is not the negation
	 * of isEmpty(str, nMaxLen): ("abc", 5) is false in both methods.
	 */
	public static boolean isNotEmpty(String str, int nMaxLen) {
		return (str != null) && (str.length() > nMaxLen);
	}

	public static String trim(String str) {
		if (null == str) {
			return null;
		}

		return str.trim();
	}

	/**
	 * A non-negative maxLine keeps that many leading chars and a negative one keeps that many
	 * trailing chars, both capped at the length. ("abcdef", 2) gives "ab", ("abcdef", -2) gives
	 * "ef" and ("abc", 5) gives "abc".
	 */
	public static String maxLenString(String str, int maxLine) {
		if (str == null)
			return str;

		int start = 0;
		int end = 0;

		if (maxLine >= 0) {
			start = 0;
			end = Math.min(str.length(), maxLine);
		} else {
			start = str.length() - Math.min(str.length(), Math.abs(maxLine));
			end = str.length();
		}
		return str.substring(start, end);
	}

	/**
	 * Null sorts before any non-null string and two nulls compare equal; otherwise natural String
	 * order applies.
	 */
	public static int compare(String first, String second) {
		if ((first == null) && (second == null)) {
			return 0;
		}

		if ((null != first) && (null == second)) {
			return 1;
		}

		if ((null == first) && (null != second)) {
			return -1;
		}

		return first.compareTo(second);
	}

	public static boolean equals(String first, String second) {
		if ((first == null) && (second == null)) {
			return true;
		}

		if ((first != null) && (second == null)) {
			return false;
		}

		if ((first == null) && (second != null)) {
			return false;
		}

		return first.equals(second);
	}

	/**
	 * Replaces only the first occurrence. An empty search matches at index 0, so the replacement
	 * is prepended; a null replacement is appended as the text "null" by StringBuffer.
	 */
	public static String replaceFirst(String source, String search,
			String replacement) {
		if (null == source) {
			return source;
		}

		if (null == search) {
			return source;
		}

		StringBuffer buf = new StringBuffer();

		int i = source.indexOf(search);
		if (0 == i) {
			buf.append(replacement);
			buf.append(source.substring(search.length()));
		} else if (i > 0) {
			buf.append(source.substring(0, i));
			buf.append(replacement);
			buf.append(source.substring(i + search.length()));
		} else {
			buf.append(source);
		}

		return buf.toString();
	}

	public static String replaceAll(String source, String search,
			String replacement) {
		String returnStr = source;

		// An empty search, or a replacement that contains the search, is replaced in one pass.
		if ((source != null) && (search != null)
				&& ((search.length() == 0) || ((replacement != null) && replacement.contains(search)))) {
			// Those inputs never reach a fixed point in the loop below: search "a" with
			// replacement "ab" would grow by one char on every pass.
			return replace(source, search, replacement);
		}

		// 反复替换第一次出现的位置，直到结果不再变化
		while (true) {
			// Rescanning from the start also replaces matches that earlier replacements create:
			// ("aaa", "aa", "a") goes from "aaa" to "aa" to "a", where replace gives "aa".
			String replaced = replaceFirst(returnStr, search, replacement);
			// A null source or null search makes replaceFirst return its input, so the loop ends
			// on the first pass.
			if (replaced == null || replaced.equals(returnStr)) {
				return replaced;
			}
			returnStr = replaced;
		}
	}

	/**
	 * Replaces oldSymbol only where it is bounded on both sides by one of exceptSymbols or by the
	 * start or end of the remaining text; other occurrences are kept. With no exceptSymbols every
	 * occurrence is replaced. Each pass appends text up to the match and then cuts str past it, so
	 * the start and end tests apply to the remaining text.
	 */
	public static String replace(String str, String[] exceptSymbols,
			String oldSymbol, String newSymbol) {
		if ((isEmpty(str)) || (isEmpty(oldSymbol))) {
			return str;
		}

		StringBuffer buf = new StringBuffer();

		int i = 0;

		for (; (str != null) && (str.length() > 0); str = str
				.substring(i + oldSymbol.length())) {
			i = str.indexOf(oldSymbol);
			if (i == -1) {
				break;
			}
			String symbol;
			if ((exceptSymbols == null) || (exceptSymbols.length == 0)) {
				symbol = newSymbol;
			} else {
				// 前面是否紧跟例外符号(或位于开头)
				boolean b = false;
				if (i == 0) {
					b = true;
				} else {
					for (int j = 0; j < exceptSymbols.length; ++j) {
						// Compares i with where the first exceptSymbol+oldSymbol pair ends. For
						// str "a,b", exceptSymbols {","} and oldSymbol "b", ",b" sits at 1 and
						// ends at 2, which equals i, so the prefix test holds.
						if (i == str.indexOf(exceptSymbols[j] + oldSymbol)
								+ exceptSymbols[j].length()) {
							b = true;
							break;
						}

					}

				}

				// 后面是否紧跟例外符号(或位于结尾)
				int k;
				// k is 1 only when the prefix test passed and oldSymbol ends the text or is
				// directly followed by an except symbol. In the example above "b" ends the string,
				// so "a,b" becomes "a,X" for newSymbol "X".
				suffixCheck: if (!(b))
					k = 0;
				else if (oldSymbol.length() + i == str.length()) {
					k = 1;
				} else {
					for (int j = 0; j < exceptSymbols.length; ++j) {
						if (i == str.indexOf(oldSymbol + exceptSymbols[j])) {
							k = 1;
							break suffixCheck;
						}

					}
					k = 0;
				}

				if (1 == k)
					symbol = newSymbol;
				else {
					symbol = oldSymbol;
				}
			}
			buf.append(str.substring(0, i));
			buf.append(symbol);
		}

		// Appends the tail after the last match, or the whole string when nothing matched.
		buf.append(str);

		return buf.toString();
	}

	/**
	 * Splits by each symbol in turn and feeds every piece into the next round: ("a,b;c", {",",
	 * ";"}) gives ["a", "b;c"] and then ["a", "b", "c"]. A null or empty symbol array returns a
	 * one-element list holding str, even when str is null.
	 */
	public static List<String> split(String str, String[] oldSymbols) {
		List oldValues = new ArrayList();
		oldValues.add(str);
		List values = null;
		int i = 0;
		while ((oldSymbols != null) && (i < oldSymbols.length)) {
			values = new ArrayList();

			for (int j = 0; j < oldValues.size(); ++j) {
				values.addAll(split((String) oldValues.get(j), oldSymbols[i]));
			}

			oldValues = values;
			++i;
		}

		return oldValues;
	}

	/**
	 * Keeps empty pieces: "a,,b" gives ["a", "", "b"] and "a," gives ["a", ""]. A null str gives
	 * an empty list, and an empty str or a blank symbol gives [str].
	 */
	public static List<String> split(String str, String oldSymbol) {
		List list = new ArrayList();

		if (str == null) {
			return list;
		}
		if (("".equals(str)) || (isEmpty(oldSymbol))) {
			list.add(str);
			return list;
		}

		int i = 0;
		while ((str != null) && (((i = str.indexOf(oldSymbol)) != -1)))
		{
			list.add(str.substring(0, i));
			str = str.substring(i + oldSymbol.length());
		}

		if (str != null) {
			list.add(str);
		}
		return list;
	}

	/**
	 * Counts bytes in the platform default charset, so the result for non-ASCII text depends on
	 * that charset; -1 signals null.
	 */
	public static int byteLen(String str) {
		if (str == null) {
			return -1;
		}

		return str.getBytes().length;
	}

	/**
	 * Like maxLenString but counts bytes in the default charset: a non-negative maxLen keeps
	 * leading bytes and a negative one keeps trailing bytes, and the slice is decoded back with
	 * the same charset. The input and the result are also printed to standard output.
	 */
	public static String maxLenByte(String str, int maxLen) {
		System.out.println("str: " + str + " maxLen: " + maxLen);

		if (str == null) {
			return str;
		}

		byte[] strBytes = str.getBytes();

		int start = 0;
		int end = 0;
		int length = 0;

		if (maxLen >= 0) {
			start = 0;
			end = Math.min(strBytes.length, maxLen);
		} else {
			start = strBytes.length
					- Math.min(strBytes.length, Math.abs(maxLen));
			end = strBytes.length;
		}

		length = end - start;

		byte[] retByte = new byte[length];
		System.arraycopy(strBytes, start, retByte, 0, length);

		String ret = new String(retByte);

		System.out.println("ret: " + ret);

		return ret;
	}

	/**
	 * Linear search with value.equals, so a null value never matches, even against a null element.
	 */
	public static boolean exists(Object value, Object[] objArr) {
		if ((value == null) || (objArr == null)) {
			return false;
		}

		int length = objArr.length;
		if (length == 0) {
			return false;
		}

		boolean yes = false;
		for (int i = 0; i < length; ++i) {
			if (value.equals(objArr[i])) {
				yes = true;
				break;
			}

		}

		return yes;
	}

	public static boolean exists(int value, int[] argInts) {
		if (argInts == null) {
			return false;
		}

		int length = argInts.length;
		if (length == 0) {
			return false;
		}

		boolean yes = false;
		for (int i = 0; i < length; ++i) {
			if (value == argInts[i]) {
				yes = true;
				break;
			}

		}

		return yes;
	}

	/**
	 * 裁切后为空时返回""
	 */
	public static String handleString(String msg) {
		// The literal "undefined", null and whitespace-only text become ""; any other string is
		// returned untrimmed.
		if ("undefined".equals(msg) || msg == null
				|| msg.toString().trim().length() == 0) {
			return "";
		}
		return msg;
	}

	/**
	 * 判断是否为整数
	 * 
	 * @param str
	 *            传入的字符串
	 * @return 是整数返回true,否则返回false
	 */
	public static boolean isInt(String str) {
		// 字符串为Null或只含空白时认为不是整数
		if (isEmpty(str)) {
			return false;
		}
		// With blank input already rejected, this accepts an optional minus sign followed by
		// digits: "-12" and "007" pass, while "+1", "1.0" and "-" fail. The pattern is compiled on
		// each call.
		Pattern pattern = Pattern.compile("(-?[0-9]+|[0-9]*)?");
		return pattern.matcher(str).matches();
	}

	/**
	 * Only a zero-length CharSequence counts as empty, so "  " is not. An Object[] is empty when
	 * it has no elements or every element is itself empty by these rules, checked recursively:
	 * {null, ""} is empty and {null, "a"} is not. Primitive arrays and other objects are never
	 * empty.
	 */
	public static boolean isNullOrEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0 ? true : false;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			if (array.length == 0) {
				return true;
			}
			for (int i = 0; i < array.length; i++) {
				if (!isNullOrEmpty(array[i])) {

					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Joins path, the platform File.separator, today's date as yyyyMMdd, the separator again and
	 * name, so ("/data", "a.txt") gives "/data/<yyyyMMdd>/a.txt" on a Unix-like system. A null
	 * path or name throws NullPointerException from concat.
	 */
	public static String getFilePath(String path, String name) {
		String filePath = null;
		String datestr = nowdateToString();
		filePath = path.concat(File.separator).concat(datestr)
				.concat(File.separator).concat(name);
		return filePath;
	}

	public static String nowdateToString() {
		// Builds a new SimpleDateFormat on each call, which formats in the default time zone;
		// currentDate supplies the moment.
		SimpleDateFormat format = new SimpleDateFormat(patternD);
		Date nowdate = currentDate();
		return format.format(nowdate);
	}

	public static Date currentDate() {
		return new Date();
	}

	public static boolean isURL(String onlyUrl) {

		// Must match the whole string: one or more letters, then "://", then any run of
		// non-whitespace. A null argument throws.
		String regex = "[a-zA-z]+://[^\\s]*";
		return onlyUrl.matches(regex);
	}

	public static boolean isNumPartComma(String id) {

		// Needs one or more digit groups joined by single commas: "1,23" passes, while "1,,2",
		// "1," and "" fail.
		String regex = "\\d+(,\\d+)*";
		return id.matches(regex);
	}

	public static String getWeekCn(int index) {

		String cn = "";

		// 1 maps to cnWeek[0] (日) and 7 maps to cnWeek[6]; 0, negatives and values above 7 leave
		// the empty string.
		if (cnWeek != null && index > 0 && cnWeek.length > (index - 1)) {
			cn = cnWeek[index - 1];
		}
		String upcase = cn.toUpperCase();

		return upcase;
	}

	public static String stringFilter(String str) {
		if (isEmpty(str)) {
			return "";
		}
		// Blank input has already returned "" before the pattern is compiled; every matching char
		// is removed and the result is then trimmed.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		str = m.replaceAll("").trim();
		return str;
	}

	public static String stringToUpperCase(String str) {
		if (isEmpty(str)) {
			return "";
		}
		return str.toUpperCase();

	}

	public static String stringNullChange(String str) {
		if (str == null) {
			return "";
		}
		return str;

	}


	/**
	 * 去除开头的指定字符
	 * 
	 * @param inputString
	 * @param leadingCharacter
	 * @return
	 */
	public static String trimLeadingCharacter(String inputString,
			char leadingCharacter) {
		// Removes every leading copy, not just one: ("00120", '0') gives "120". Null and "" are
		// returned as given.
		if (!hasLength(inputString)) {
			return inputString;
		}
		StringBuilder sb = new StringBuilder(inputString);
		while ((sb.length() > 0) && (sb.charAt(0) == leadingCharacter)) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}

	/**
	 * 去除结尾的指定字符
	 * 
	 * @param inputString
	 * @param trailingCharacter
	 * @return
	 */
	public static String trimTrailingCharacter(String inputString,
			char trailingCharacter) {
		// Removes every trailing copy: ("1200", '0') gives "12".
		if (!hasLength(inputString)) {
			return inputString;
		}
		StringBuilder sb = new StringBuilder(inputString);
		while ((sb.length() > 0)
				&& (sb.charAt(sb.length() - 1) == trailingCharacter)) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 查start开头的字符串，忽略大小写
	 * 
	 * @param inputString
	 * @param startString
	 * @return
	 */
	public static boolean startsWithIgnoreCase(String inputString,
			String startString) {
		if ((inputString == null) || (startString == null)) {
			return false;
		}
		// Tries an exact prefix first, then compares the lower-cased leading slice, so ("Hello",
		// "HE") is true. A longer startString returns false before substring could throw.
		if (inputString.startsWith(startString)) {
			return true;
		}
		if (inputString.length() < startString.length()) {
			return false;
		}
		String startSub = inputString.substring(0, startString.length());
		return startSub.toLowerCase().equals(startString.toLowerCase());
	}

	/**
	 * 查end结尾的字符串，忽略大小写
	 * 
	 * @param inputString
	 * @param endString
	 * @return
	 */
	public static boolean endsWithIgnoreCase(String inputString,
			String endString) {
		if ((inputString == null) || (endString == null)) {
			return false;
		}
		// Mirrors startsWithIgnoreCase on the trailing slice, so ("File.TXT", ".txt") is true.
		if (inputString.endsWith(endString)) {
			return true;
		}
		if (inputString.length() < endString.length()) {
			return false;
		}
		String endSub = inputString.substring(inputString.length()
				- endString.length());
		return endSub.toLowerCase().equals(endString.toLowerCase());
	}

	public static boolean substringMatch(CharSequence str, int index,
			CharSequence subString) {
		// True when subString appears at index. An empty subString always matches, and a match
		// that runs past the end of str fails. index must not be negative, as charAt would throw.
		for (int j = 0; j < subString.length(); ++j) {
			int i = index + j;
			if ((i >= str.length()) || (str.charAt(i) != subString.charAt(j))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 计算字串的数目
	 * 
	 * @param inputString
	 * @param subString
	 * @return
	 */
	public static int countOccurrencesOf(String inputString, String subString) {
		// Counts non-overlapping matches by resuming after each one: ("aaaa", "aa") gives 2 and
		// ("aaa", "aa") gives 1. Null or empty arguments give 0.
		if ((inputString == null) || (subString == null)
				|| (inputString.length() == 0) || (subString.length() == 0)) {
			return 0;
		}
		int count = 0;
		int pos = 0;
		int idx = 0;
		while ((idx = inputString.indexOf(subString, pos)) != -1) {
			count += 1;
			pos = idx + subString.length();
		}
		return count;
	}

	/**
	 * 替换全部
	 * 
	 * @param inputString
	 * @param pattern
	 * @param replacement
	 * @return
	 */
	public static String replace(String inputString, String pattern,
			String replacement) {
		// Replaces left to right without rescanning inserted text: ("aaa", "aa", "b") gives "ba".
		// An empty pattern returns the input, since indexOf would otherwise match at 0 on every
		// pass and the loop would not end. A null replacement is appended as "null".
		if ((inputString == null) || (pattern == null) || (pattern.length() == 0)) {
			return inputString;
		}
		StringBuffer sb = new StringBuffer();

		int idx = 0;
		int pattLen = pattern.length();

		while ((inputString != null) && ((idx = inputString.indexOf(pattern)) != -1)) {
			sb.append(inputString.substring(0, idx));
			sb.append(replacement);
			inputString = inputString.substring(idx + pattLen);
		}
		sb.append(inputString);

		return sb.toString();
	}

	/**
	 * 将全部oldStr替换为newStr
	 * 
	 * @param inputString
	 * @param oldStr
	 * @param newStr
	 * @return
	 */
	public static String replaceOldToNew(String inputString, String oldStr,
			String newStr) {
		// Gives the same result as replace but walks indexes in the original string instead of
		// cutting it. A null newStr leaves the input unchanged instead of inserting "null".
		if ((!hasLength(inputString)) || (!hasLength(oldStr))
				|| (newStr == null)) {
			return inputString;
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int index = inputString.indexOf(oldStr);
		int patLen = oldStr.length();
		while (index >= 0) {
			sb.append(inputString.substring(pos, index));
			sb.append(newStr);
			pos = index + patLen;
			index = inputString.indexOf(oldStr, pos);
		}
		sb.append(inputString.substring(pos));
		return sb.toString();
	}

	/**
	 * 删除pattern字符串
	 * 
	 * @param inString
	 * @param pattern
	 * @return
	 */
	public static String delete(String inString, String pattern) {
		return replace(inString, pattern, "");
	}

	/**
	 * 删除含charsToDelete的字符
	 * 
	 * @param inString
	 * @param charsToDelete
	 * @return
	 */
	public static String deleteAny(String inString, String charsToDelete) {
		// Drops each char that appears anywhere in charsToDelete: ("a-b_c", "-_") gives "abc".
		if (!hasLength(inString)) {
			return inString;
		}
		if (!hasLength(charsToDelete)) {
			return inString;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inString.length(); ++i) {
			char c = inString.charAt(i);
			if (charsToDelete.indexOf(c) == -1) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 给s加''
	 * 
	 * @param s
	 * @return
	 */
	public static String quote(String s) {
		return s == null ? null : "'" + s + "'";
	}

	/**
	 * 如果value是字符串，就加''
	 * 
	 * @param value
	 * @return
	 */
	public static Object quoteIfString(Object value) {
		return (value instanceof String) ? quote((String) value) : value;
	}

	/**
	 * 取得最后一个"."之后的名字
	 * 
	 * @param qualifiedName
	 * @return
	 */
	public static String unqualify(String qualifiedName) {
		return unqualify(qualifiedName, '.');
	}

	/**
	 * 取得separator最后一次出现位置之后的名字
	 * 
	 * @param qualifiedName
	 * @param separator
	 * @return
	 */
	public static String unqualify(String qualifiedName, char separator) {
		// With no separator, lastIndexOf is -1, so substring(0) returns the whole name; "a.b.C"
		// gives "C". A null name throws.
		return qualifiedName
				.substring(qualifiedName.lastIndexOf(separator) + 1);
	}

	/**
	 * 改变第一个字母为大写
	 * 
	 * @param str
	 * @return
	 */
	public static String capitalize(String str) {
		return changeFirstCharacterCase(str, true);
	}

	/**
	 * 改变第一个字母为小写
	 * 
	 * @param str
	 * @return
	 */
	public static String uncapitalize(String str) {
		return changeFirstCharacterCase(str, false);
	}

	private static String changeFirstCharacterCase(String str,
			boolean capitalize) {
		// Only the first char changes: capitalize("hello world") gives "Hello world".
		if ((str == null) || (str.length() == 0)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		if (capitalize)
			sb.append(Character.toUpperCase(str.charAt(0)));
		else {
			sb.append(Character.toLowerCase(str.charAt(0)));
		}
		sb.append(str.substring(1));
		return sb.toString();
	}

	/**
	 * 取最后一个"/"之后的部分
	 * 
	 * @param path
	 * @return
	 */
	public static String getFilename(String path) {
		if (path == null) {
			return null;
		}
		// Only forward slashes count: "a/b/c.txt" gives "c.txt", while a backslash path is
		// returned whole.
		int separatorIndex = path.lastIndexOf("/");
		return (separatorIndex != -1) ? path.substring(separatorIndex + 1)
				: path;
	}

	/**
	 * 取得文件扩展名(最后一个"."之后的部分)
	 * 
	 * @param path
	 * @return
	 */
	public static String getFilenameExtension(String path) {
		if (path == null) {
			return null;
		}
		// extIndex is the last dot. If the last "/" comes after it, the dot belongs to a folder
		// name, so "a.b/c" has no extension and returns null. "file." gives "".
		int extIndex = path.lastIndexOf(46);
		if (extIndex == -1) {
			return null;
		}
		int folderIndex = path.lastIndexOf("/");
		if (folderIndex > extIndex) {
			return null;
		}
		return path.substring(extIndex + 1);
	}

	/**
	 * 去除文件扩展名
	 * 
	 * @param path
	 * @return
	 */
	public static String stripFilenameExtension(String path) {
		if (path == null) {
			return null;
		}
		// Applies the same checks as getFilenameExtension: "dir/x.tar.gz" gives "dir/x.tar", and
		// "a.b/c" is returned unchanged.
		int extIndex = path.lastIndexOf(46);
		if (extIndex == -1) {
			return path;
		}
		int folderIndex = path.lastIndexOf("/");
		if (folderIndex > extIndex) {
			return path;
		}
		return path.substring(0, extIndex);
	}

	/**
	 * 连接路径
	 * 
	 * @param basePath
	 * @param relativePath
	 * @return
	 */
	public static String applyRelativePath(String basePath, String relativePath) {
		// Replaces everything after the last "/" of basePath with relativePath, adding "/" unless
		// relativePath starts with one: ("a/b/c.txt", "d.txt") gives "a/b/d.txt". A basePath
		// without "/" yields relativePath alone.
		int separatorIndex = basePath.lastIndexOf("/");
		if (separatorIndex != -1) {
			String newPath = basePath.substring(0, separatorIndex);
			if (!relativePath.startsWith("/")) {
				newPath = newPath + "/";
			}
			return newPath + relativePath;
		}

		return relativePath;
	}

	/**
	 * Allows letters, digits, '_' and space; the first other char throws IllegalArgumentException
	 * naming the part.
	 */
	private static void validateLocalePart(String localePart) {
		for (int i = 0; i < localePart.length(); ++i) {
			char ch = localePart.charAt(i);
			if ((ch == '_') || (ch == ' ')
					|| (Character.isLetterOrDigit(ch))) {
				continue;
			}
			throw new IllegalArgumentException("Locale part \"" + localePart
					+ "\" contains invalid characters");
		}
	}

	/**
	 * A null collection gives null rather than an empty array.
	 */
	public static String[] toStringArray(Collection<String> collection) {
		if (collection == null) {
			return null;
		}
		return collection.toArray(new String[collection.size()]);
	}

	public static String[] toStringArray(Enumeration<String> enumeration) {
		if (enumeration == null) {
			return null;
		}
		// Collections.list reads the enumeration to its end, so the caller can't read it again
		// afterwards.
		List list = Collections.list(enumeration);
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static boolean hasLength(CharSequence str) {
		return ((str != null) && (str.length() > 0));
	}

	public static boolean hasLength(String str) {
		return hasLength((CharSequence) str);
	}

	/**
	 * "  " has length but no text; returns true at the first non-whitespace char.
	 */
	public static boolean hasText(CharSequence str) {
		if (!hasLength(str)) {
			return false;
		}
		int strLen = str.length();
		for (int i = 0; i < strLen; ++i) {
			if (!(Character.isWhitespace(str.charAt(i)))) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasText(String str) {
		return hasText((CharSequence) str);
	}

	public static boolean containsWhitespace(CharSequence str) {
		if (!hasLength(str)) {
			return false;
		}
		int strLen = str.length();
		for (int i = 0; i < strLen; ++i) {
			if (Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsWhitespace(String str) {
		return containsWhitespace((CharSequence) str);
	}

	/**
	 * Strips Character.isWhitespace chars at both ends; null and "" come back as given.
	 */
	public static String trimWhitespace(String str) {
		if (!hasLength(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str);
		while ((sb.length() > 0) && (Character.isWhitespace(sb.charAt(0)))) {
			sb.deleteCharAt(0);
		}
		while ((sb.length() > 0)
				&& (Character.isWhitespace(sb.charAt(sb.length() - 1)))) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public static String trimAllWhitespace(String str) {
		if (!hasLength(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str);
		int index = 0;
		// index advances only when the current char is kept, because deleting shifts the next char
		// into place: "a b\tc" gives "abc".
		while (sb.length() > index) {
			if (Character.isWhitespace(sb.charAt(index))) {
				sb.deleteCharAt(index);
			} else {
				++index;
			}
		}
		return sb.toString();
	}

	public static String trimLeadingWhitespace(String str) {
		if (!hasLength(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str);
		while ((sb.length() > 0) && (Character.isWhitespace(sb.charAt(0)))) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}

	public static String trimTrailingWhitespace(String str) {
		if (!hasLength(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str);
		while ((sb.length() > 0)
				&& (Character.isWhitespace(sb.charAt(sb.length() - 1)))) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 装载String temp，每个之间以,分隔
	 * 
	 * @param temp
	 * @return parmList
	 */
	public static List<String> parmToList(String temp) {
		// String.split drops trailing empty pieces, so "a,b," gives ["a", "b"] while "a,,b" keeps
		// the middle empty piece. "" gives [""] and null throws; split(str, ",") above keeps the
		// trailing empty pieces.
		String receiversData[] = temp.split(",");
		List<String> parmList = new ArrayList<String>();
		for(int i=0;i<receiversData.length;i++){
			parmList.add(receiversData[i]);
		}
		return parmList;
	}
	
	public static String leftPad(String str, int maxLen, char c) {  
        // Input of maxLen chars or more keeps its last maxLen chars: ("12345", 3, '0') gives
        // "345". Shorter input is padded on the left: ("7", 3, '0') gives "007".
        if (str.length() >= maxLen) {    //截短  
            return str.substring(str.length() - maxLen, str.length());  
        } else {    //填充  
            char[] ca = new char[maxLen];  
            Arrays.fill(ca, 0, maxLen - str.length(), c);  
            System.arraycopy(str.toCharArray(), 0, ca, maxLen - str.length(), str.length());  
            return new String(ca);  
        }  
	}
	
	/**
	 * Gives the same result as stringNullChange.
	 */
	public static String noNull(String s) {  
    	if(s == null){
    		return "";
    	}else{
    		return s;
    	}
	}
}
