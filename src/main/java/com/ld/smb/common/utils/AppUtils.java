/*
 * Reads the installed app's versionName through the PackageManager for the app's own package name,
 * and gives an empty string when the lookup fails.
 */
package com.ld.smb.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtils {

	/**
	 * 获取当前应用的版本名（manifest 的 versionName）
	 * @param context
	 * @return versionName，取不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
