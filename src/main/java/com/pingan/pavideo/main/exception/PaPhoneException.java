/*
 * Checked exception for this SDK with an empty or message constructor; EX_FILE_OVER_SIZE is a
 * ready-made message for an empty or oversized file.
 */
package com.pingan.pavideo.main.exception;

public class PaPhoneException extends Exception {

	private static final long serialVersionUID = -5271657152585178941L;

	public PaPhoneException() {
		super();
	}

	public PaPhoneException(String s) {
		super(s);
	}

	public static final String EX_FILE_OVER_SIZE = "文件为空或超出限制大小";
}
