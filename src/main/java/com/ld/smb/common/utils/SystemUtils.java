/*
 * Reads the device API level once, when the class loads, and runs the package manager's clear
 * command on a package.
 */
package com.ld.smb.common.utils;

import android.os.Build;

import java.io.IOException;

/**
 * 系统工具类
 */
public class SystemUtils {

	private static int CURRENT_API_VERSION = Build.VERSION.SDK_INT;

	/**
	 * Returns true when the device level is at least version; for example, level 23 with version
	 * 21 gives true.
	 */
	public static boolean getApiVersion(int version) {
		return CURRENT_API_VERSION >= version;
	}

	public static int getApiVersion() {
		return CURRENT_API_VERSION;
	}

	public static Process clearAppUserData(String pkgName) {
		Logg.e("" + pkgName);
		Process proc = null;
		try {
			// The array form passes the package name as one argument, without shell parsing. The
			// Process is returned without waiting for it, and is null if exec threw.
			proc = Runtime.getRuntime().exec(new String[] { "pm", "clear", pkgName });
		} catch (IOException e) {
			e.printStackTrace();
		}
		return proc;
	}
}
