package com.ld.smb.imp;

/**
 * 描述：发表评论的回调
 */
public interface ReviewListener {

	/**
	 * 点击确定
	 * 
	 * @param comment
	 *            输入的评论内容
	 */
	void onSuer(String comment);
}
