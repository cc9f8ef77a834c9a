package com.ld.smb.imp;

import android.app.Dialog;

/**
 * 描述：下载文件的回调
 */
public interface DownloadListener {

	/** 开始下载 */
	void onStart();

	/** 下载进度 */
	void onLoading(long total, long current, boolean isUploading);

	/**
	 * @param localUrl
	 *            下载后的本地路径
	 */
	void onSuccess(String localUrl);

	/**
	 * @param url
	 *            下载失败的地址
	 */
	void onFailure(String url);

	/**
	 * 成功或失败之后调用
	 * 
	 * @param dialog
	 *            下载进度对话框，由回调决定何时关闭
	 */
	void onFinish(Dialog dialog);
}
