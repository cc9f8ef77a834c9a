/*
 * Defines the app's directory tree under the external storage root and creates it. Every path is
 * built once, when the class loads, and ends in a slash so file names can be appended directly.
 * init returns true only when external storage is mounted and all six directories exist
 * afterwards.
 */
package com.ld.smb.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * 工程工具类
 */
public class ProjectUtils {
	public static final String PROJECT_NAME = "/SMB/";// 工程名
	public static final File SDCARD = Environment.getExternalStorageDirectory();
	/**
	 * For a storage root of /storage/emulated/0 this gives /storage/emulated/0/SMB/, and DB_PATH
	 * becomes /storage/emulated/0/SMB/DB/.
	 */
	public static final String ROOT_PATH = SDCARD.getAbsolutePath() + PROJECT_NAME;// 工程根目录
	public static final String DB_PATH = ROOT_PATH + "DB/";// 数据库
	public static final String LOG_PATH = ROOT_PATH + "log/";// .log
	public static final String DOWNLOAD_PATH = ROOT_PATH + "download/";// 下载
	public static final String CACHE_PATH = ROOT_PATH + "cache/";// 缓存
	public static final String IMG_THUMB = ROOT_PATH + "img/";// 图片缩略图

	/** 判断有没有sdcard **/
	private static boolean existSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private static File createDir(File dir) {
		if (!dir.exists()) {
			// The result of mkdirs is ignored here; init checks isDirectory instead.
			dir.mkdirs();
		}
		return dir;
	}

	public static File createDir(String path) {
		File dir = new File(path);
		return createDir(dir);
	}

	public static boolean init() {
		// When storage is not mounted, init returns false and creates no directories.
		boolean result = false;
		if (existSDCard()) {
			result = true;

			// True only when every directory exists after createDir.
			result &= createDir(ROOT_PATH).isDirectory();
			// &= does not short-circuit, so every directory is still created after an earlier one
			// fails.
			result &= createDir(DB_PATH).isDirectory();
			result &= createDir(LOG_PATH).isDirectory();
			result &= createDir(DOWNLOAD_PATH).isDirectory();
			result &= createDir(CACHE_PATH).isDirectory();
			result &= createDir(IMG_THUMB).isDirectory();

		}
		return result;
	}
}
