/*
 * A plain Parcelable holder for a bundled featured work: its name, image address and introduction.
 * It has no database columns and no id. Parceling writes and reads the three strings in one fixed
 * order.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A featured work bundled with the app (image in the assets), shown on the main screen and
 * handed to the detail screen.
 */
public class ArtTemp implements Parcelable {

	public static final Parcelable.Creator<ArtTemp> CREATOR = new Parcelable.Creator<ArtTemp>() {

		@Override
		public ArtTemp[] newArray(int size) {
			return new ArtTemp[size];
		}

		@Override
		public ArtTemp createFromParcel(Parcel source) {
			return new ArtTemp(source);
		}
	};
	private String name;
	/**
	 * Image address, e.g. assets://image/000000000001.jpg
	 */
	private String url;
	private String introduction;

	/**
	 * Empty bean that the caller fills through the setters.
	 */
	public ArtTemp() {

	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	public ArtTemp(Parcel source) {
		name = source.readString();
		url = source.readString();
		introduction = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the same order that ArtTemp(Parcel) reads: name, url, introduction.
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(introduction);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
