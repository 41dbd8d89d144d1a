package com.pingan.pavideo.main.utils;

/**
 * Whether an optional library is in the build.
 */
public class CheckUtils {

	public static boolean isPresent(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
