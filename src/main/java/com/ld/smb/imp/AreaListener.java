package com.ld.smb.imp;

/**
 * 描述：选择地区的回调
 */
public interface AreaListener {

	/**
	 * @param currentProviceName
	 *            省
	 * @param currentCityName
	 *            市
	 * @param currentDistrictName
	 *            区
	 * @param currentZipCode
	 *            邮编
	 */
	void area(String currentProviceName, String currentCityName, String currentDistrictName, String currentZipCode);
}
