package com.ld.smb.imp;

/**
 * 描述：选择语言的回调
 */
public interface OnLanguageSelectedListener {

	/**
	 * @param language
	 *            选中的语言名称
	 */
	void getLanguage(String language);
}
