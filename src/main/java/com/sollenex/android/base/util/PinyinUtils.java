/*
 * Converts Chinese text to upper-case pinyin using pinyin4j, either as full syllables without
 * tones or as the first letter of each character's reading.
 */
package com.sollenex.android.base.util;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	public static String toPinyin(String s) {
		char[] chinese = s.toCharArray();
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
				format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
		// 汉字转拼音
		String content = "";
		try {
			for (char zw : chinese) {
				// Only characters in the range U+4E00 to U+9FA5 are converted; everything else is
				// upper-cased and kept. For characters with several readings, only the first
				// returned reading is used.
				if (Character.toString(zw).matches("[\\u4E00-\\u9FA5]")) {
					String[] str = net.sourceforge.pinyin4j.PinyinHelper
							.toHanyuPinyinStringArray(zw, format);
					content += str[0];
				} else {
					content += Character.toString(zw).toUpperCase();
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String getPinyinInitials(String name) {
		String pinyinName = "";
		for (int i = 0; i < name.length(); i++) {
			char nameChar = name.charAt(i);
			// Uses pinyin4j's default output format. A null result means the character has no
			// reading, so it is kept as is before the whole string is upper-cased.
			String[] pinyinOfChar = net.sourceforge.pinyin4j.PinyinHelper
					.toHanyuPinyinStringArray(nameChar);
			if (pinyinOfChar != null) {
				pinyinName += pinyinOfChar[0].charAt(0);
			} else {
				pinyinName += nameChar;
			}
		}
		return pinyinName.toUpperCase();
	}

}
