package com.ld.smb.imp;

/**
 * 描述：选择生日的回调
 */
public interface BirthListener {

	/**
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 */
	void birth(String year, String month, String day);
}
