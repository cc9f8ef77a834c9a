/*
 * Collects small helpers used across screens: splitting server strings on SEPARATOR, comparing
 * lists, screen metrics and dp conversion, and Intents that open the dialer, SMS, browser, camera
 * and gallery. openCamera and openLocal start activities for a result with REQUEST_CAMERA and
 * REQUEST_LOCAL, so the calling Activity's onActivityResult must check those codes. None of the
 * methods keep state.
 */
package com.ld.smb.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 常用工具类
 */
public class Utils {

	/** 服务器字符串列表的分隔符（西里尔字母 Л，U+041B） **/
	public static final String SEPARATOR = "\u041B";

	/** 拍照的请求码，见 onActivityResult **/
	public static final int REQUEST_CAMERA = 128;
	/** 从相册选图的请求码 **/
	public static final int REQUEST_LOCAL = 256;

	/**
	 * 按 "Л" 拆分字符串，如 "4301Л4302" 得到 ["4301", "4302"]；空段被跳过，null 得到空列表
	 * @param str
	 * @return
	 */
	public static List<String> strToList(String str) {
		List<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		// split treats SEPARATOR as a regex, and this character has no special regex meaning, so
		// it matches literally.
		for (String item : str.split(SEPARATOR)) {
			item = item.trim();
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 两个列表的元素是否相同（不计顺序）
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static boolean compare(List<String> list1, List<String> list2) {
		// Duplicates only partly count. [a, a, b] and [a, b, b] have equal sizes and equal sets,
		// so they compare equal, while [a, a] and [a] differ in size.
		if (list1.size() != list2.size()) {
			return false;
		}
		return new HashSet<String>(list1).equals(new HashSet<String>(list2));
	}

	/** 屏幕宽度（像素） **/
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度（像素） **/
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * dp转为像素
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5
		// = 5.0, which gives 5 instead of 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 打开拨号界面并填好号码（不直接拨出）
	 * @param context
	 * @param phone
	 */
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// startActivity throws ActivityNotFoundException if no app handles the Intent. ACTION_DIAL
		// needs no call permission because the user still presses dial.
		context.startActivity(intent);
	}

	/**
	 * 打开短信界面，填好号码和内容
	 * @param context
	 * @param phone
	 * @param content
	 */
	public static void send(Context context, String phone, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		// "sms_body" is the extra that messaging apps read for the prefilled text.
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	/**
	 * 用浏览器打开网址
	 * @param context
	 * @param url
	 */
	public static void openHtml(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * 打开相机拍照，照片保存到path；结果在 onActivityResult 的请求码 128
	 * @param activity
	 * @param path 照片保存路径
	 */
	public static void openCamera(Activity activity, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to path, so the caller reads that
		// file in onActivityResult instead of relying on data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从相册选择图片；结果（data.getData()）在 onActivityResult 的请求码 256
	 * @param activity
	 */
	public static void openLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_LOCAL);
	}

	/**
	 * 输入框获取焦点并弹出软键盘
	 * @param editText
	 */
	public static void openKeyboard(final EditText editText) {
		// postDelayed runs the Runnable on the UI thread after 300 ms; SHOW_IMPLICIT marks the
		// request as not made directly by the user.
		editText.requestFocus();
		// 等输入框显示后再弹出键盘
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/**
	 * 读取assets中的文本文件（UTF-8）
	 * @param context
	 * @param path assets下的相对路径，如 "html/agreement.html"
	 * @return 读取失败时返回 ""
	 */
	public static String readHtml(Context context, String path) {
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Decoding once at the end means a multibyte UTF-8 character split across two
			// 4096-byte reads is still read whole.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
