package com.ld.smb.imp;

/**
 * 描述：标题栏两个选项的切换回调
 */
public interface OnClickTitleListener {

	/** 选中左边（赛事） */
	void onRace();

	/** 选中右边（艺术） */
	void onArt();
}
