/*
 * Holds the primary key shared by the stored beans, with the parcel code for it. Subclass
 * constructors and writeToParcel call these first, so the id is always the first value in the
 * parcel.
 */
package com.ld.smb.bean;

import android.os.Parcel;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Parent of the stored beans: the int id is the primary key of each table. A server bean keeps
 * the server's id; a bean whose id is still 0 gets a new autoincrement id when saved.
 */
public class BaseBean {

	@Id(column = "id")
	private int id;

	public BaseBean() {

	}

	/**
	 * Reads the id, which writeToParcel writes first; subclasses read their own fields after it.
	 */
	public BaseBean(Parcel source) {
		id = source.readInt();
	}

	/**
	 * Not a Parcelable method itself; subclasses call it first from their own writeToParcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
