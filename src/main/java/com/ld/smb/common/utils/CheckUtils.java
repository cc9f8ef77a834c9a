/*
 * Validates user input with pure static checks: a blank test, an 11-digit mobile-number pattern
 * and an inclusive length range.
 */
package com.ld.smb.common.utils;

import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public class CheckUtils {

	/** 手机号：1开头的11位数字 **/
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 是否有内容（不为null，去掉首尾空白后不为空）
	 * @param str
	 * @return true 有内容；false 为null或空白
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 是否为手机号码
	 * @param phone
	 * @return
	 */
	public static boolean isPhone(String phone) {
		// matches() requires the whole string to match, so "12345678901 " with a trailing space
		// fails; phone must not be null.
		return PHONE.matcher(phone).matches();
	}

	/**
	 * 字符个数是否在[min, max]之间
	 * @param str
	 * @param min 最少字符数
	 * @param max 最多字符数
	 * @return
	 */
	public static boolean isCount(String str, int min, int max) {
		// Both bounds are inclusive and count UTF-16 chars, so isCount("abc", 3, 3) is true.
		return str.length() >= min && str.length() <= max;
	}
}
