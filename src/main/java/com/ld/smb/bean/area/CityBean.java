/*
 * Plain holder for a city name and its districts; both fields stay null until their setters run,
 * so readers of getDistrictList must allow for null.
 */
package com.ld.smb.bean.area;

import java.util.List;

/**
 * 描述：市，含下属的区/县
 */
public class CityBean {

	private String name;
	private List<DistrictBean> districtList;

	public CityBean() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictBean> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictBean> districtList) {
		this.districtList = districtList;
	}
}
