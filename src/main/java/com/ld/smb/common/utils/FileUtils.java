/*
 * Handles the app's local files: it reads whole files into unwrapped Base64 for upload, writes
 * Bitmaps as JPEG, sums and formats the sizes of files or directory trees, and empties a
 * directory. The read and write helpers close their stream in finally and report failure as "" or
 * null instead of throwing. The size and delete helpers recurse into subdirectories.
 */
package com.ld.smb.common.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 图片文件转为Base64字符串（上传头像、图片答案）
	 * @param path 图片文件路径
	 * @return 读取失败时返回 ""
	 */
	public static String getPictureBase64(String path) {
		return fileToBase64(path);
	}

	/**
	 * 音频文件转为Base64字符串（上传录音答案）
	 * @param path 音频文件路径
	 * @return 读取失败时返回 ""
	 */
	public static String getAudioBase64(String path) {
		return fileToBase64(path);
	}

	/** 读取整个文件并做Base64编码，不换行 **/
	private static String fileToBase64(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// NO_WRAP puts the whole encoding on one line, so it can go into a form field or JSON
			// value as is; the file is held in memory in full before encoding.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 图片以JPEG格式保存到文件
	 * @param bitmap
	 * @param path 保存路径
	 * @return 保存成功返回path，失败返回 null
	 */
	public static String saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Quality 100 asks for the least JPEG compression; JPEG keeps no alpha channel.
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 文件或目录（含所有子文件）的大小
	 * @param file
	 * @return 字节数，不存在时为0
	 */
	public static long getFileSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory or on an I/O error, and that
		// directory then counts as size 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小，如 "0B"、"12.50KB"、"3.20MB"
	 * @param size 字节数
	 * @return
	 */
	public static String getFormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit is 1024 of the one below. For example, 12800 bytes is 12800 / 1024.0 = 12.5
		// and prints as "12.50KB", while 1023 prints as "1023B" with no decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	/**
	 * 删除目录下的所有文件及子目录，目录本身保留
	 * @param path 目录路径
	 */
	public static void deleteAllFile(String path) {
		File dir = new File(path);
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory; the result of delete is ignored.
				deleteAllFile(child.getAbsolutePath());
			}
			child.delete();
		}
	}
}
