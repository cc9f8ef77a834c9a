/*
 * A comment bean extended with display values for an on-screen message: colour, size and a range.
 * It is built either from a Parcel, where these three values follow the parent's fields, or filled
 * from a server JSON object by resolve. resolve sets author, date and content only, so the display
 * values keep whatever the Parcel constructor or the setters gave them.
 */
package com.ld.smb.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.ld.smb.R;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class BarrageBean extends CommentBean {

	public static final Parcelable.Creator<BarrageBean> CREATOR = new Parcelable.Creator<BarrageBean>() {
		@Override
		public BarrageBean[] newArray(int size) {
			return new BarrageBean[size];
		}
		@Override
		public BarrageBean createFromParcel(Parcel source) {
			return new BarrageBean(source);
		}
	};

	private int color;
	private int size;
	private float range;

	/**
	 * Reads the display values writeToParcel writes after the parent's fields; an empty parcel (a
	 * blank bean) gets the defaults: white, size 16, range 0.5.
	 */
	public BarrageBean(Parcel parcel) {
		super(parcel);
		// dataAvail counts the bytes left after the parent has read its part; zero means only the
		// parent's fields were written.
		boolean written = parcel.dataAvail() > 0;
		this.setColor(written ? parcel.readInt() : R.color.white);
		this.setSize(written ? parcel.readInt() : 16);
		this.setRange(written ? parcel.readFloat() : 0.5f);
	}

	@Override
	public BarrageBean resolve(JSONObject response) {
		// Without a "user" object the head is null and a fixed placeholder nickname is used
		// instead.
		JSONObject jb = response.optJSONObject("user");
		if (jb != null) {
			UserBean user = new UserBean().resolve(jb);
			setHead(user.getAvatar());
			setNickname(user.getNickname());
		} else {
			setHead(null);
			setNickname("佚名");
		}
		setDate(response.optString("date"));
		setContent(response.optString("content"));

		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields go first so that super(parcel) in the constructor reads them before
		// these three values.
		super.writeToParcel(dest, flags);
		dest.writeInt(color);
		dest.writeInt(size);
		dest.writeFloat(range);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public float getRange() {
		return range;
	}

	public void setRange(float range) {
		this.range = range;
	}
}
