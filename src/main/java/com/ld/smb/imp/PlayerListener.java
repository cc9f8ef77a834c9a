package com.ld.smb.imp;

/**
 * 描述：播放器的回调
 */
public interface PlayerListener {

	/**
	 * 开始播放
	 * 
	 * @param duration
	 *            总时长（毫秒）
	 */
	void onStart(int duration);

	/** 停止播放 */
	void onStop();

	/**
	 * 播放进度
	 * 
	 * @param currentPosition
	 *            当前位置（毫秒）
	 */
	void onProgress(int currentPosition);

	/**
	 * 缓冲进度
	 * 
	 * @param percent
	 *            百分比
	 */
	void onBufferingUpdate(int percent);

	/**
	 * 播放出错
	 * 
	 * @param message
	 *            错误信息
	 */
	void onFailure(String message);

	/** 播放完成 */
	void onCompletion();
}
