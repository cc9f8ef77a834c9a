/*
 * Carries one picture as a database row, a JSON target and a Parcelable. resolve fills the three
 * fields from the server object. writeToParcel and the Parcel constructor keep the same order, so
 * owners such as MuseumBean can parcel whole lists of these beans through CREATOR.
 */
package com.ld.smb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

/**
 * A picture of a museum or an artwork. tar_id is the id of its owner: the museum_id for museum
 * pictures, the art_id for artwork pictures. The primary key is the autoincrement id of BaseBean,
 * so saving never clashes with rows already stored.
 */
@Table(name = "tbl_picture")
public class PictureBean extends BaseBean implements Parcelable {

	public static final Parcelable.Creator<PictureBean> CREATOR = new Parcelable.Creator<PictureBean>() {

		@Override
		public PictureBean[] newArray(int size) {
			return new PictureBean[size];
		}

		@Override
		public PictureBean createFromParcel(Parcel source) {
			// Called once per element by createTypedArrayList in MuseumBean's Parcel constructor.
			return new PictureBean(source);
		}
	};
	/**
	 * Relative path; the screens put their own host in front of it.
	 */
	@Column(column = "url")
	private String url;
	@Column(column = "tar_id")
	private String tar_id;
	@Column(column = "explanation")
	private String explanation;

	public PictureBean() {

	}

	/**
	 * Reads in the order writeToParcel writes, after the parent's id.
	 */
	public PictureBean(Parcel source) {
		// BaseBean's part comes first in the parcel, so super must read it before the three
		// strings.
		super(source);
		url = source.readString();
		tar_id = source.readString();
		explanation = source.readString();
	}

	/**
	 * Missing keys become "".
	 */
	public PictureBean resolve(JSONObject response) {
		setUrl(response.optString("url"));
		// tar_id comes from the picture's own JSON object; resolve never links the picture to an
		// owner by itself.
		setTar_id(response.optString("tar_id"));
		setExplanation(response.optString("explanation"));
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads: the parent's part, then url, tar_id and
		// explanation.
		super.writeToParcel(dest, flags);
		dest.writeString(url);
		dest.writeString(tar_id);
		dest.writeString(explanation);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTar_id() {
		return tar_id;
	}

	public void setTar_id(String tar_id) {
		this.tar_id = tar_id;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
}
