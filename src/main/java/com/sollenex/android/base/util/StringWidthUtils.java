/*
 * Estimates how wide text will look and shortens it to fit. truncateText and getEffectiveLength
 * count ASCII letters, digits and the characters ( ) / as half a character and everything else as
 * a full one. truncateScreenName combines them to fit a screen name next to a remark and date,
 * while ellipsizeByWidth measures real pixel widths with a Paint. The remaining helpers count CJK
 * characters as two columns, search for them and validate user names.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.sollenex.android.community.model.User;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class StringWidthUtils {
	public static String truncateText(String text, int limit) {
		if (text != null) {
			int num_of_alphanum = 0;

			for (int i = 0; i < text.length() && i < limit; i++) {
				char c = text.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9') || c == '(' || c == ')'
						|| c == '/') {
					num_of_alphanum++;
				}
			}

			// Every two half-width characters within the first limit allow one more character.
			// With limit 12, twenty CJK characters give count 0 and endPos 12, so the result is
			// the first 10 plus "..."; sixteen ASCII letters give count 12 and endPos 18, and are
			// returned whole.
			int endPos = limit + num_of_alphanum / 2;

			if (text.length() > endPos) {
				text = text.subSequence(0, endPos - 2) + "...";
			}
		}

		return text;
	}

	public static int getEffectiveLength(String text) {
		if (text != null) {
			int num_of_alphanum = 0;

			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9') || c == '(' || c == ')'
						|| c == '/') {
					num_of_alphanum++;
				}
			}

			// Integer division rounds down: "ab中" gives 3 - 1 = 2. Null gives 0.
			return text.length() - num_of_alphanum / 2;
		}

		return 0;
	}

	public static String truncateScreenName(User user, Date dateline, int screenWidth) {
		String screenName = user.getScreenName();
		
		if (user.getRemark() != null) { // 有remark，缩短name
			// A shorter remark leaves more room for the name. A remark of effective length 2 gives
			// 2 + 6/2 = 5, then +1 if unverified, +1 if dateline is in the current year and +2 for
			// screens wider than 480.
			int prefix_length = 8 - getEffectiveLength(user.getRemark());
			prefix_length = 2 + prefix_length / 2;
			
			if (!user.isVerified()) {
				prefix_length += 1;
			}

			Calendar dateCal = Calendar.getInstance();
			dateCal.setTime(dateline);
			Calendar currentCal = Calendar.getInstance();

			if (dateCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
				prefix_length += 1;
			}
			
			if (screenWidth > 480) {
				prefix_length += 2;
			}
			
			// Only names effectively longer than the budget are cut here. Otherwise, and whenever
			// there is no remark, the name goes through truncateText with limit 12.
			if (getEffectiveLength(user.getScreenName()) > prefix_length && prefix_length > 0) {
				CharSequence prefix = screenName.subSequence(0, prefix_length);
				int prefixLength = prefix.toString().length();
				int effectivePrefixLength = getEffectiveLength(prefix.toString());
				// offset is the number of characters gained because half-width ones count as half,
				// so the cut is extended by that many.
				int offset = prefixLength - effectivePrefixLength;

				if (offset > 0) {
					return screenName.subSequence(0, prefix_length + offset) + "...";
				} else {
					return prefix + "...";
				}
			}
		}
		
		return StringWidthUtils.truncateText(user.getScreenName(), 12);
	}
	
	public static String ellipsizeByWidth(Context context, String source,
                                           int textWidth,
                                           int widthDp) {
        if (source == null) {
            return "";
        }
        try {
            int dp = widthDp;
            // widthDp is the available width, converted to pixels; textWidth is used as the
            // Paint's text size.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
            Paint p = new Paint();
            p.setTextSize(textWidth);
            int i = 0;
            // Grows the prefix one character at a time until it measures wider than px. i is then
            // the first length that overflows, so i - 1 characters fit. If the whole string fits,
            // i ends at length + 1 and the source is returned unchanged.
            while (i <= source.length()) {
                String tails = source.substring(0, i);
                float width = p.measureText(tails);
                if (width > px) {
                    break;
                }
                i++;
            }

            if (i <= source.length()) {
                return String.format("%s...", source.substring(0, i - 1));
            }
            return source;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public static int getDisplayWidth(CharSequence text) {
        int width = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            // CJK characters take two columns and all others one, e.g. "中a" gives 3.
            if (isCjkChar(c)) {
                width += 2;
            } else {
                width += 1;
            }
        }
        return width;
    }
    
    public static boolean isCjkChar(char c) {
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // General punctuation and half-width/full-width forms count as CJK too.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }
    
    /**
     * 判断指定过次数内是否存在中文字
     */
    public static boolean containsCjkWithin(String text, int s) {
        if (!TextUtils.isEmpty(text)) {
            final char[] charArray = text.toCharArray();
            // Only the first s characters are checked; null, empty text or an s of 0 or less
            // returns false.
            final int searchLength = Math.min(charArray.length, s);
            for (int i = 0; i < searchLength; i++) {
            	char c = charArray[i];
                if (isCjkChar(c)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 判断是否只含字母、数字、汉字、下划线与连字符
     */
    public static boolean isValidUsername(final CharSequence input) {
        // The pattern allows zero characters, so an empty input is valid; null is not.
        return input != null && Pattern.matches("[a-zA-Z0-9\u4e00-\u9fa5_-]*", input);
    }
}
