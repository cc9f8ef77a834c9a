/*
 * Adds a friendship flag to a user. resolve and the parcel code run UserBean's part first and then
 * handle isFriend, so the parcel holds the user fields followed by one int.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user in the friend list or the user search, with the relation to the logged-in user.
 */
public class FriendBean extends UserBean {

	/**
	 * Declared again so that unparceling builds a FriendBean with its isFriend, not a plain user.
	 */
	public static final Parcelable.Creator<FriendBean> CREATOR = new Parcelable.Creator<FriendBean>() {

		@Override
		public FriendBean[] newArray(int size) {
			return new FriendBean[size];
		}

		@Override
		public FriendBean createFromParcel(Parcel source) {
			return new FriendBean(source);
		}
	};
	/**
	 * 1 already a friend, 0 not a friend.
	 */
	private int isFriend;

	/**
	 * Reads isFriend after the parent's fields, as writeToParcel writes it.
	 */
	public FriendBean(Parcel source) {
		super(source);
		isFriend = source.readInt();
	}

	/**
	 * The user fields as in UserBean, plus "isFriend" (0 when absent).
	 */
	@Override
	public FriendBean resolve(JSONObject response) {
		super.resolve(response);
		// {"isFriend": 1} gives 1; any other number is stored as given.
		setIsFriend(response.optInt("isFriend"));
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(isFriend);
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
}
