/*
 * Process-wide mutable statics shared across screens; nothing is saved, so each value returns to
 * its initializer when the process starts again.
 */
package com.ld.smb.common.constant.base;

/**
 * 描述：全局运行时常量
 */
public class Constants {

	/** 当前语言：4301 中文，4302 英文，4303 日文 */
	public static int language = 4301;

	/** 从详情页带回导航页的信标 mac */
	public static String detailMac = null;

	/** 主页当前选中的标签 */
	private static int INDEX = 0;

	public static int getINDEX() {
		return INDEX;
	}

	public static void setINDEX(int iNDEX) {
		INDEX = iNDEX;
	}
}
