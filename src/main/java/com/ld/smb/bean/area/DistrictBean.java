/*
 * Immutable pair of a district name and its zip code, both fixed by the constructor.
 */
package com.ld.smb.bean.area;

/**
 * 描述：区/县及其邮编
 */
public class DistrictBean {

	private String name;
	private String zipcode;

	public DistrictBean(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public String getZipcode() {
		return zipcode;
	}
}
