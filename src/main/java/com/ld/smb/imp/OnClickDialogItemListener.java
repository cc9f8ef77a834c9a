package com.ld.smb.imp;

/**
 * 描述：对话框按钮的点击回调
 */
public interface OnClickDialogItemListener {

	/**
	 * @param flag
	 *            被点击按钮的序号，各对话框自行约定
	 */
	void onClick(int flag);
}
