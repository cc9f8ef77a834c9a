/*
 * Converts images between files, Bitmaps, Drawables and PNG bytes. getLoacalBitmap decodes a file,
 * bmpToByteArray compresses a Bitmap, and toBitmap renders any Drawable into a Bitmap. The methods
 * share no state and can be called in any order.
 */
package com.ld.smb.common.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

	/**
	 * 读取本地图片
	 * @param path 图片文件的绝对路径
	 * @return 文件不存在或无法解码时返回 null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			// decodeStream returns null for data it can't decode, so callers must check for null
			// even when the file exists.
			return BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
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
	 * 图片转为PNG字节数组（分享缩略图用）
	 * @param bmp
	 * @param needRecycle 转换后是否回收bmp
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has written every byte into output; when
		// needRecycle is true the caller must not use bmp afterward.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 图片的位图：BitmapDrawable 直接取出，其它 Drawable 按固有大小画出（至少 2 像素） */
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a natural size, such as a ColorDrawable, report -1 here; the floor of
		// 2 keeps createBitmap from getting a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 2);
		int h = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
