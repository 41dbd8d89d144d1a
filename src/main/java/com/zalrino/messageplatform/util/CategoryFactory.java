package com.zalrino.messageplatform.util;

/**
 * String checks used when parsing versions.
 */
public final class CategoryFactory {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for a non-empty run of digits only.
	 */
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
