/*
 * Sends info, warning and error messages to Android's Log under the single tag "SMB".
 */
package com.ld.smb.common.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logg {

	private static final String TAG = "SMB";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
