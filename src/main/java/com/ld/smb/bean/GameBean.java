/*
 * A competition that comes from server JSON through resolve, is stored in the game table, and is
 * parceled between screens. resolve takes the server id and every text and status field but leaves
 * user and isPalying alone. The parcel carries the id, then the same fields in declaration order,
 * with isPalying last as an int. user is never parceled, so it has to be set again after a bean is
 * rebuilt.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

/**
 * A competition. The primary key is the server's id (BaseBean). A game that a user starts is
 * stored with that user (userID column, referring to the user table's id) and isPalying true
 * while it is being played.
 */
@Table(name = "game")
public class GameBean extends BaseBean implements Parcelable {

	/**
	 * The platform rebuilds beans and arrays of them from a parcel through GameBean(Parcel).
	 */
	public static final Parcelable.Creator<GameBean> CREATOR = new Parcelable.Creator<GameBean>() {

		@Override
		public GameBean[] newArray(int size) {
			return new GameBean[size];
		}

		@Override
		public GameBean createFromParcel(Parcel source) {
			return new GameBean(source);
		}
	};
	@Column(column = "title")
	private String title;
	@Column(column = "subTitle")
	private String subTitle;
	/**
	 * Absolute URL.
	 */
	@Column(column = "picture")
	private String picture;
	/**
	 * 1 进行中，2 报名中，3 赛事结束，4 策划中，5 报名结束
	 */
	@Column(column = "status")
	private int status;
	/**
	 * For the requesting user: 0 策划中，1 我要报名，2 已报名，3 报名已结束，4 开始比赛，5 赛事进行中，6 赛事已结束
	 */
	@Column(column = "signUpStatus")
	private int signUpStatus;
	/**
	 * HTML introduction.
	 */
	@Column(column = "content")
	private String content;
	/**
	 * Destination name for the map.
	 */
	@Column(column = "city")
	private String city;
	@Column(column = "address")
	private String address;
	/**
	 * Kept as text: it goes into the map intent unconverted.
	 */
	@Column(column = "longitude")
	private String longitude;
	@Column(column = "latitude")
	private String latitude;
	@Column(column = "customerPhone")
	private String customerPhone;
	@Column(column = "gameStart")
	private String gameStart;
	@Column(column = "gameEnd")
	private String gameEnd;
	@Column(column = "signStart")
	private String signStart;
	@Column(column = "signEnd")
	private String signEnd;
	/**
	 * Stored as the userID column. Neither resolve nor the parcel code sets it; only setUser does.
	 */
	@Foreign(column = "userID", foreign = "id")
	private UserBean user;
	/**
	 * A local flag, never read from JSON; it goes into the parcel as an int.
	 */
	@Column(column = "isPalying")
	private boolean isPalying = false;

	public GameBean() {

	}

	/**
	 * Reads in the order writeToParcel writes, after the parent's id. user is not in the parcel,
	 * so a recreated bean has a null user.
	 */
	public GameBean(Parcel source) {
		super(source);
		title = source.readString();
		subTitle = source.readString();
		picture = source.readString();
		status = source.readInt();
		signUpStatus = source.readInt();
		content = source.readString();
		city = source.readString();
		address = source.readString();
		longitude = source.readString();
		latitude = source.readString();
		customerPhone = source.readString();
		gameStart = source.readString();
		gameEnd = source.readString();
		signStart = source.readString();
		signEnd = source.readString();
		// The boolean travels as an int: 1 reads back as true, and any other value as false.
		isPalying = source.readInt() == 1;
	}

	/**
	 * user and isPalying are local and keep their values. Missing strings become "" and missing
	 * ints 0.
	 */
	public GameBean resolve(JSONObject response) {
		// Takes the server id, so a save keeps the server's key: {"id": 12} gives id 12. A missing
		// "id" gives 0.
		setId(response.optInt("id"));
		setTitle(response.optString("title"));
		setSubTitle(response.optString("subTitle"));
		setPicture(response.optString("picture"));
		setStatus(response.optInt("status"));
		setSignUpStatus(response.optInt("signUpStatus"));
		setContent(response.optString("content"));
		setCity(response.optString("city"));
		setAddress(response.optString("address"));
		// A missing coordinate becomes "", which MapActivity's Double.parseDouble rejects.
		setLongitude(response.optString("longitude"));
		setLatitude(response.optString("latitude"));
		setCustomerPhone(response.optString("customerPhone"));
		setGameStart(response.optString("gameStart"));
		setGameEnd(response.optString("gameEnd"));
		setSignStart(response.optString("signStart"));
		setSignEnd(response.optString("signEnd"));
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id goes first, then the same order that GameBean(Parcel) reads; user is left out.
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeString(picture);
		dest.writeInt(status);
		dest.writeInt(signUpStatus);
		dest.writeString(content);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(customerPhone);
		dest.writeString(gameStart);
		dest.writeString(gameEnd);
		dest.writeString(signStart);
		dest.writeString(signEnd);
		// true is written as 1 and false as 0, matching the comparison in the Parcel constructor.
		dest.writeInt(isPalying ? 1 : 0);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSignUpStatus() {
		return signUpStatus;
	}

	public void setSignUpStatus(int signUpStatus) {
		this.signUpStatus = signUpStatus;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getGameStart() {
		return gameStart;
	}

	public void setGameStart(String gameStart) {
		this.gameStart = gameStart;
	}

	public String getGameEnd() {
		return gameEnd;
	}

	public void setGameEnd(String gameEnd) {
		this.gameEnd = gameEnd;
	}

	public String getSignStart() {
		return signStart;
	}

	public void setSignStart(String signStart) {
		this.signStart = signStart;
	}

	public String getSignEnd() {
		return signEnd;
	}

	public void setSignEnd(String signEnd) {
		this.signEnd = signEnd;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public boolean isPalying() {
		return isPalying;
	}

	public void setPalying(boolean isPalying) {
		this.isPalying = isPalying;
	}
}
