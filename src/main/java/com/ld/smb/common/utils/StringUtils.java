package com.ld.smb.common.utils;

/**
 * 字符工具类
 */
public class StringUtils {
	/**
	 * <b>功能 :转半角</b><br>
	 * 功能描述: 把字符串中的所有全角转换成半角<br>
	 * @param input
	 *            要转换的输入字符串
	 * @返回 输出字符串
	 */
	public static String toDBC(String input) {
		// A null input throws NullPointerException.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000, the full-width space, becomes the ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// 65281..65374 (U+FF01..U+FF5E) shift down by 65248 to ASCII 33..126, e.g. 65281 '！'
			// becomes 33 '!'.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * <b>功能 :首字母大写</b><br>
	 * 功能描述: 把字符串的第一个字母改为大写<br>
	 * @param str
	 * @返回类型 String
	 */
	public static String capitalize(String str) {
		String input = str;
		if (input == null)
			return input;
		int strLen = input.length();
		if (strLen == 0) {
			return input;
		}
		char firstChar = input.charAt(0);
		// Only the first char can change; the rest is copied as is.
		if (Character.isTitleCase(firstChar))
			return input;
		return new StringBuilder(strLen).append(Character.toTitleCase(firstChar)).append(input.substring(1)).toString();
	}

	/**
	 * 将起始数字及个数, 拼接成数组. 如: int start = 1; int length = 5; 拼接生成的字符: "1", "2", "3"...
	 * @param start
	 * @param length
	 * @return
	 */
	public static String[] formatArray(final int start, final int length) {
		final String[] strings = new String[length];
		for (int i = 0; i < length; i++) {
			// For example, start 1 and length 3 give {"1","2","3"}; a negative length throws
			// NegativeArraySizeException.
			strings[i] = start + i + "";
		}
		return strings;
	}

	/**
	 * 分割url
	 * @param url
	 * @return
	 */
	public static String getURLName(String url) {
		// With no "/", lastIndexOf returns -1 and the whole string comes back; a trailing "/"
		// gives "".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static String getStr(String content) {
		// The literal text "null" maps to ""; a null reference throws NullPointerException.
		if (content.length() > 0 && !content.equals("null")) {
			return content;
		}
		return "";
	}
}
