/*
 * Carries a user as a database row, a Parcelable and the target of any user object in a response.
 * resolve copies the server fields, including the id held by BaseBean, so a resolved bean already
 * has its key before it is saved. writeToParcel and the Parcel constructor move the same eight
 * strings, in one fixed order, after BaseBean's part.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

/**
 * The logged-in user, and the shape of every user the server sends (friends, comment authors).
 * The primary key is the server's user id (BaseBean). accessToken is the column the startup
 * screens look the stored user up by.
 */
@Table(name = "tbl_user")
public class UserBean extends BaseBean implements Parcelable {

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}

		@Override
		public UserBean createFromParcel(Parcel source) {
			return new UserBean(source);
		}
	};
	@Column(column = "mobile")
	private String mobile;
	@Column(column = "nickname")
	private String nickname;
	/**
	 * Absolute URL.
	 */
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "signature")
	private String signature;
	/**
	 * "男" or "女"
	 */
	@Column(column = "gender")
	private String gender;
	/**
	 * Y-M-D, not zero-padded, e.g. 1990-1-1
	 */
	@Column(column = "birth")
	private String birth;
	/**
	 * "省 - 市 - 区"
	 */
	@Column(column = "area")
	private String area;
	@Column(column = "accessToken")
	private String accessToken;

	public UserBean() {

	}

	/**
	 * Reads in the order writeToParcel writes, after the parent's id.
	 */
	public UserBean(Parcel source) {
		// BaseBean's part was written first, so it is read first; moving this call would shift
		// every string.
		super(source);
		mobile = source.readString();
		nickname = source.readString();
		avatar = source.readString();
		signature = source.readString();
		gender = source.readString();
		birth = source.readString();
		area = source.readString();
		accessToken = source.readString();
	}

	/**
	 * The token comes from "access_token", or from "accessToken" when that key is absent. Missing
	 * strings become "" and a missing id 0.
	 */
	public UserBean resolve(JSONObject response) {
		// optInt also reads a numeric string such as "12" as 12, and gives 0 for anything it
		// cannot convert.
		setId(response.optInt("id"));
		setMobile(response.optString("mobile"));
		setNickname(response.optString("nickname"));
		setAvatar(response.optString("avatar"));
		setSignature(response.optString("signature"));
		setGender(response.optString("gender"));
		// birth and area are stored as the server's strings; the formats in the field comments are
		// not checked here.
		setBirth(response.optString("birth"));
		setArea(response.optString("area"));
		// The inner optString is the fallback and is evaluated on every call:
		// {"access_token":"a","accessToken":"b"} gives "a", {"accessToken":"b"} gives "b", and a
		// response with neither key gives an empty string.
		setAccessToken(response.optString("access_token", response.optString("accessToken")));
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order mirrors the Parcel constructor; a new field must go at the same position in
		// both.
		super.writeToParcel(dest, flags);
		dest.writeString(mobile);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(signature);
		dest.writeString(gender);
		dest.writeString(birth);
		dest.writeString(area);
		dest.writeString(accessToken);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
