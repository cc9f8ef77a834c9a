/*
 * Top of the province, city and district tree; name and cityList stay null until their setters
 * run.
 */
package com.ld.smb.bean.area;

import java.util.List;

/**
 * 描述：省，含下属的市
 */
public class ProvinceBean {

	private String name;
	private List<CityBean> cityList;

	public ProvinceBean() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityBean> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityBean> cityList) {
		this.cityList = cityList;
	}
}
