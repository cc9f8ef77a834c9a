package com.ld.smb.imp;

/**
 * 描述：录音的回调
 */
public interface RecorderListener {

	/** 开始录音 */
	void onStart();

	/**
	 * 停止录音
	 * 
	 * @param localUrl
	 *            录音文件的本地路径
	 */
	void onStop(String localUrl);
}
