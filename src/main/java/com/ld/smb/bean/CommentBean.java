/*
 * A comment that resolve parses from JSON and that is passed between screens as a Parcelable.
 * resolve reduces the nested user to an avatar and a nickname, so the parcel carries four strings
 * in a fixed order.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A comment on an artwork: the author's avatar and nickname, the date and the text.
 */
public class CommentBean implements Parcelable {

	public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {

		@Override
		public CommentBean[] newArray(int size) {
			return new CommentBean[size];
		}

		@Override
		public CommentBean createFromParcel(Parcel source) {
			return new CommentBean(source);
		}
	};
	/**
	 * Absolute URL of the author's avatar, null for an anonymous comment.
	 */
	private String head;
	private String nickname;
	private String date;
	private String content;

	/**
	 * Reads in the order writeToParcel writes. An empty parcel gives a blank bean.
	 */
	public CommentBean(Parcel source) {
		// This is the only constructor, so a bean that resolve will fill is also made through it.
		head = source.readString();
		nickname = source.readString();
		date = source.readString();
		content = source.readString();
	}

	/**
	 * The author comes from the "user" object; without one the comment is anonymous ("佚名", no
	 * avatar). date and content become "" when absent.
	 */
	public CommentBean resolve(JSONObject response) {
		JSONObject jb = response.optJSONObject("user");
		if (jb != null) {
			// Only the avatar and nickname are kept; the rest of the parsed UserBean is dropped.
			UserBean user = new UserBean().resolve(jb);
			setHead(user.getAvatar());
			setNickname(user.getNickname());
		} else {
			setHead(null);
			setNickname("佚名");
		}
		// Set on both branches, so resolve overwrites all four fields every time.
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
		// Writes in the same order that CommentBean(Parcel) reads: head, nickname, date, content.
		dest.writeString(head);
		dest.writeString(nickname);
		dest.writeString(date);
		dest.writeString(content);
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
