/*
 * One location record keyed by its mac, stored by the xUtils database layer in tbl_location and
 * passed between components as a Parcelable. resolve fills it from a server JSON object, while
 * museum_id, rssi and count are set only through their setters. Lists of these beans sort by the
 * rssiTemp value, which must be set on every bean before sorting.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ld.smb.common.constant.JsonConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

/**
 * The index SQL runs after the table is created and makes mac unique, matching its use as the id
 * column.
 */
@Table(name = "tbl_location", execAfterTableCreated="CREATE UNIQUE INDEX index_location ON tbl_location(mac)")
public class LocationBean implements Parcelable, JsonConstant,Comparable<LocationBean>{

	public static final Parcelable.Creator<LocationBean> CREATOR = new Parcelable.Creator<LocationBean>() {

		@Override
		public LocationBean[] newArray(int size) {
			return new LocationBean[size];
		}

		@Override
		public LocationBean createFromParcel(Parcel source) {
			return new LocationBean(source);
		}
	};
	@Column(column = "museum_id")
	private String museum_id = null;
	@Column(column = "name")
	private String name = null;
	@Id(column = "mac")
	private String mac = null;
	@Column(column = "type")
	private int type = 0;
	@Column(column = "language")
	private String language = null;
	@Column(column = "arts")
	private String arts = null;
	@Column(column = "coefficient")
	private int coefficient = 0;
	@Column(column = "area")
	private String area = "";
	@Column(column = "rssi")
	private int rssi = 0;
	@Column(column = "count")
	private int count = 0;
	@Column(column = "uuid")
	private String uuid = null;

	/**
	 * rssiTemp is not written to the Parcel, so a bean rebuilt from one has it null until set
	 * again.
	 */
	private Integer rssiTemp;
	
	public LocationBean() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes; note area comes before arts in both, unlike
	 * the field order, and both methods must change together.
	 */
	public LocationBean(Parcel source) {
		museum_id = source.readString();
		name = source.readString();
		mac = source.readString();
		type = source.readInt();
		language = source.readString();
		coefficient = source.readInt();
		area = source.readString();
		arts = source.readString();
		rssi = source.readInt();
		count = source.readInt();
		uuid = source.readString();
	}
	
	public Integer getRssiTemp() {
		return rssiTemp;
	}

	public void setRssiTemp(Integer rssiTemp) {
		this.rssiTemp = rssiTemp;
	}

	/**
	 * Unboxing a null rssiTemp on either side throws NullPointerException. Example: -80 compared
	 * with -60 gives a negative result, so the -80 bean sorts first.
	 */
	@Override
	public int compareTo(LocationBean another) {
		// 从小到大排序
		return this.getRssiTemp().compareTo(another.getRssiTemp());
	}
	
	/**
	 * Missing strings become "" and missing ints 0; the "languages" key fills language.
	 */
	public LocationBean resolve(JSONObject response) {
		setName(response.optString("name"));
		setMac(response.optString("mac"));
		setType(response.optInt("type"));
		setLanguage(response.optString("languages"));
		setCoefficient(response.optInt("coefficient"));
		setArts(response.optString("arts"));
		setArea(response.optString("area"));
		setUuid(response.optString("uuid"));
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(museum_id);
		dest.writeString(name);
		dest.writeString(mac);
		dest.writeInt(type);
		dest.writeString(language);
		dest.writeInt(coefficient);
		dest.writeString(area);
		dest.writeString(arts);
		dest.writeInt(rssi);
		dest.writeInt(count);
		dest.writeString(uuid);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMuseum_id() {
		return museum_id;
	}

	public void setMuseum_id(String museum_id) {
		this.museum_id = museum_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(int coefficient) {
		this.coefficient = coefficient;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getArts() {
		return arts;
	}

	public void setArts(String arts) {
		this.arts = arts;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
