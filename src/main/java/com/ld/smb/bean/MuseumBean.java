/*
 * Carries one museum between the server, the local database and the screens. resolve copies a JSON
 * object into the fields and builds the picture and artwork lists by calling PictureBean.resolve
 * and ArtBean.resolve on each array element. The same bean moves between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same fields in the same order,
 * with BaseBean's part first, because a parcel holds bare values with no names. Getters and
 * setters hold no logic, so a value set after resolve stays until the next resolve or parcel read.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ld.smb.common.utils.JSONUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A museum. The startup list stores one row per museum with language 0; the detail request adds
 * a row per museum_id and language. museum_id alone is therefore not unique and the primary key
 * is the autoincrement id of BaseBean. pictures and artworks are not columns: they are stored in
 * their own tables.
 */
@Table(name = "tbl_museum")
public class MuseumBean extends BaseBean implements Parcelable {

	/**
	 * Android calls createFromParcel when a MuseumBean comes out of an Intent extra or Bundle; it
	 * hands the parcel to the Parcel constructor, so the layout is defined in one place.
	 */
	public static final Parcelable.Creator<MuseumBean> CREATOR = new Parcelable.Creator<MuseumBean>() {

		@Override
		public MuseumBean[] newArray(int size) {
			return new MuseumBean[size];
		}

		@Override
		public MuseumBean createFromParcel(Parcel source) {
			return new MuseumBean(source);
		}
	};
	/**
	 * Filled from the JSON key of the same name; optString turns a numeric id into its decimal
	 * text, so the column holds a string either way.
	 */
	@Column(column = "museum_id")
	private String museum_id;
	/**
	 * Set by the client, never read from JSON: 0 for the startup rows, else 4301/4302/4303.
	 */
	@Column(column = "language")
	private int language;
	@Column(column = "name")
	private String name;
	/**
	 * startTime, endTime and close keep the server's text as is; nothing here parses or checks
	 * them as times.
	 */
	@Column(column = "startTime")
	private String startTime;
	@Column(column = "endTime")
	private String endTime;
	@Column(column = "close")
	private String close;
	@Column(column = "address")
	private String address;
	/**
	 * optDouble also falls back to 0 when the value is present but cannot be read as a number, so
	 * 0 cannot be told apart from a missing coordinate.
	 */
	@Column(column = "longitude")
	private double longitude;
	@Column(column = "latitude")
	private double latitude;
	@Column(column = "customerPhone")
	private String customerPhone;
	@Column(column = "appointment")
	private String appointment;
	/**
	 * Three fixed slots; a response with fewer phone numbers leaves the missing ones as empty
	 * strings.
	 */
	@Column(column = "sosphone1")
	private String sosphone1;
	@Column(column = "sosphone2")
	private String sosphone2;
	@Column(column = "sosphone3")
	private String sosphone3;
	@Column(column = "introduction")
	private String introduction;
	@Column(column = "notice")
	private String notice;
	private ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();
	/**
	 * Only the detail request carries the artworks.
	 */
	private ArrayList<ArtBean> artworks = new ArrayList<ArtBean>();

	public MuseumBean() {

	}

	/**
	 * Reads in the order writeToParcel writes, after the parent's id. An empty parcel gives a
	 * blank bean with an empty picture list.
	 */
	public MuseumBean(Parcel source) {
		// Must come first, because BaseBean's part was written before any MuseumBean field;
		// reading fields before it would shift every value by one slot.
		super(source);
		museum_id = source.readString();
		language = source.readInt();
		name = source.readString();
		startTime = source.readString();
		endTime = source.readString();
		close = source.readString();
		address = source.readString();
		longitude = source.readDouble();
		latitude = source.readDouble();
		customerPhone = source.readString();
		appointment = source.readString();
		sosphone1 = source.readString();
		sosphone2 = source.readString();
		sosphone3 = source.readString();
		introduction = source.readString();
		notice = source.readString();
		// Each element is rebuilt by PictureBean's Parcel constructor, so the nested types must
		// also keep their own read and write orders in step.
		pictures = source.createTypedArrayList(PictureBean.CREATOR);
		artworks = source.createTypedArrayList(ArtBean.CREATOR);
	}

	/**
	 * language is left as it is. Missing strings become "" and missing coordinates 0. pictures and
	 * artworks are replaced by the arrays of the same keys, or emptied when a key is absent.
	 */
	public MuseumBean resolve(JSONObject response) {
		// Every setter runs unconditionally, so a key missing from the response overwrites an
		// earlier value with an empty string instead of keeping it.
		setMuseum_id(response.optString("museum_id"));
		setName(response.optString("name"));
		setStartTime(response.optString("startTime"));
		setEndTime(response.optString("endTime"));
		setClose(response.optString("close"));
		setAddress(response.optString("address"));
		setLongitude(response.optDouble("longitude", 0));
		setLatitude(response.optDouble("latitude", 0));
		setCustomerPhone(response.optString("customerPhone"));
		setAppointment(response.optString("appointment"));
		setSosphone1(response.optString("sosphone1"));
		setSosphone2(response.optString("sosphone2"));
		setSosphone3(response.optString("sosphone3"));
		setIntroduction(response.optString("introduction"));
		setNotice(response.optString("notice"));

		// Building a new list and setting it replaces the old pictures, so calling resolve twice
		// on one bean does not duplicate them.
		ArrayList<PictureBean> pictureList = new ArrayList<PictureBean>();
		for (JSONObject jb : JSONUtils.toArray(response.optJSONArray("pictures"))) {
			// Each picture keeps the tar_id that its own JSON object carries; nothing here copies
			// museum_id into it.
			pictureList.add(new PictureBean().resolve(jb));
		}
		setPictures(pictureList);

		ArrayList<ArtBean> artList = new ArrayList<ArtBean>();
		for (JSONObject jb : JSONUtils.toArray(response.optJSONArray("artworks"))) {
			artList.add(new ArtBean().resolve(jb));
		}
		setArtworks(artList);

		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes BaseBean's part first, matching the super(source) call in the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(museum_id);
		dest.writeInt(language);
		dest.writeString(name);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(close);
		dest.writeString(address);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(customerPhone);
		dest.writeString(appointment);
		dest.writeString(sosphone1);
		dest.writeString(sosphone2);
		dest.writeString(sosphone3);
		dest.writeString(introduction);
		dest.writeString(notice);
		// writeTypedList writes the list size and then each element through its own writeToParcel;
		// createTypedArrayList in the constructor reads the same shape back.
		dest.writeTypedList(pictures);
		dest.writeTypedList(artworks);
	}

	public String getMuseum_id() {
		return museum_id;
	}

	public void setMuseum_id(String museum_id) {
		this.museum_id = museum_id;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getAppointment() {
		return appointment;
	}

	public void setAppointment(String appointment) {
		this.appointment = appointment;
	}

	public String getSosphone1() {
		return sosphone1;
	}

	public void setSosphone1(String sosphone1) {
		this.sosphone1 = sosphone1;
	}

	public String getSosphone2() {
		return sosphone2;
	}

	public void setSosphone2(String sosphone2) {
		this.sosphone2 = sosphone2;
	}

	public String getSosphone3() {
		return sosphone3;
	}

	public void setSosphone3(String sosphone3) {
		this.sosphone3 = sosphone3;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * Never null after resolve or a database read; screens that read a stored bean set the
	 * pictures they looked up by tar_id.
	 */
	public ArrayList<PictureBean> getPictures() {
		return pictures;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through this bean and
	 * through anything parcelled from it afterwards.
	 */
	public void setPictures(ArrayList<PictureBean> pictures) {
		this.pictures = pictures;
	}

	public ArrayList<ArtBean> getArtworks() {
		return artworks;
	}

	public void setArtworks(ArrayList<ArtBean> artworks) {
		this.artworks = artworks;
	}
}
