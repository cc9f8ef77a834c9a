package com.ld.smb.imp;

/**
 * 描述：输入答案的回调
 */
public interface AnswerListener {

	/**
	 * @param answer
	 *            输入的答案（已去掉首尾空格）
	 */
	void answer(String answer);
}
