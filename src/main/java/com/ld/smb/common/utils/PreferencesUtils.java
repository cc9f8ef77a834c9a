/*
 * Stores and reads strings in the private SharedPreferences file named "SMB". Every call opens the
 * file by that name, so values written by putString are seen by later getString calls.
 */
package com.ld.smb.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，所有键值保存在同一个文件里
 */
public class PreferencesUtils {

	/** 偏好设置文件名 **/
	public static final String PREFERENCE_NAME = "SMB";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存字符串
	 * @param context
	 * @param key
	 * @param value
	 * @return 是否写入成功
	 */
	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether it succeeded, so it blocks the calling
		// thread until the write ends.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 读取字符串，没有时返回 null
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	/**
	 * 读取字符串，没有时返回 defaultValue
	 */
	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}
}
