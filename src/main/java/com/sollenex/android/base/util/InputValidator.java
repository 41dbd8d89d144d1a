package com.sollenex.android.base.util;

public class InputValidator {
	
	public static boolean isValidPassword(String passwd) {
		/*
		 * works if the String contains at least one digit and one letter,
		 * and is at least 8 characters long, and no longer than 16
		 */
		return passwd.matches("(?=^.{8,16}$)(?=.*\\d)(?=.*[a-zA-Z]).*$");

	}
	
	/**
	 * Length is counted in GBK bytes, so a CJK character counts two: 2 to 9 Chinese characters or
	 * 4 to 18 ASCII ones pass. A null name ends in the catch and returns false.
	 */
	public static boolean isValidScreenName(String name) {
		try {
			int len = name.getBytes("GBK").length;
			if (len < 4 || len > 18) {
				return false;
			}
			return name.matches("^[a-zA-Z0-9\u4e00-\u9fa5_-]*$");
		} catch (Exception e) {
			Logger2.debug("validateScreenName", e.toString());
		}
		return false;
	}
}
