package com.ld.smb.imp;

/**
 * 描述：选择性别的回调
 */
public interface SexListener {

	/**
	 * @param gender
	 *            性别："男" 或 "女"
	 */
	void sex(String gender);
}
