/*
 * Gson model for a timeline's text styling: the line count for text without pictures, read from
 * key text_no_pic_line, plus typeface names for the title and body.
 */
package com.sollenex.android.publictimeline.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimelineStyle {

	/**
	 * A missing key leaves this at 0, and absent title or text objects stay null, so callers must
	 * check.
	 */
	@Expose
	@SerializedName("text_no_pic_line")
	private int textLine;

	@Expose
	private TitleStyle title;

	@Expose
	private TextStyle text;

	public int getTextLine() {
		return textLine;
	}

	public TitleStyle getTitle() {
		return title;
	}

	public TextStyle getText() {
		return text;
	}

	public static class TextStyle {

		@Expose
		private String typeface;

		public String getTypeface() {
			return typeface;
		}
	}

	public static class TitleStyle {

		@Expose
		private String typeface;

		public String getTypeface() {
			return typeface;
		}
	}
}
