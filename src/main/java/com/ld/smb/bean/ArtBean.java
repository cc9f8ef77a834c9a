/*
 * An artwork record in three forms. resolve fills it from server JSON, it is stored as a row of
 * tbl_art, and it travels between screens as a Parcelable. The parcel holds the inherited id, then
 * the columns in declaration order, then the pictures, and the Parcel constructor reads them back
 * in that same order. resolve fills everything except the id, so a freshly resolved bean keeps id
 * 0 until it is saved.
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
 * An artwork in one language. One row is stored per art_id and language, so art_id alone is not
 * unique and the primary key is the autoincrement id of BaseBean. pictures is not a column: the
 * pictures are stored in their own table with tar_id = art_id.
 */
@Table(name = "tbl_art")
public class ArtBean extends BaseBean implements Parcelable {

	/**
	 * The platform rebuilds single beans and arrays of them from a parcel through this creator;
	 * each bean goes through ArtBean(Parcel).
	 */
	public static final Parcelable.Creator<ArtBean> CREATOR = new Parcelable.Creator<ArtBean>() {

		@Override
		public ArtBean[] newArray(int size) {
			return new ArtBean[size];
		}

		@Override
		public ArtBean createFromParcel(Parcel source) {
			return new ArtBean(source);
		}
	};
	@Column(column = "art_id")
	private String art_id;
	@Column(column = "museum_id")
	private String museum_id;
	/**
	 * 4301 中文，4302 英文，4303 日文
	 */
	@Column(column = "language")
	private int language;
	/**
	 * Guide number shown to visitors.
	 */
	@Column(column = "number")
	private String number;
	@Column(column = "name")
	private String name;
	@Column(column = "author")
	private String author;
	@Column(column = "size")
	private String size;
	@Column(column = "material")
	private String material;
	@Column(column = "decade")
	private String decade;
	/**
	 * May hold HTML.
	 */
	@Column(column = "introduction")
	private String introduction;
	/**
	 * Relative paths; the screens put their own host in front.
	 */
	@Column(column = "audio")
	private String audio;
	@Column(column = "video")
	private String video;
	private ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();

	/**
	 * Empty bean for resolve to fill; the database library also creates rows through it.
	 */
	public ArtBean() {

	}

	/**
	 * Reads in the order writeToParcel writes, after the parent's id. An empty parcel gives a
	 * blank bean with an empty picture list.
	 */
	public ArtBean(Parcel source) {
		// The parent's id is the first value in the parcel, so it is read before any of this
		// class's fields.
		super(source);
		art_id = source.readString();
		museum_id = source.readString();
		language = source.readInt();
		number = source.readString();
		name = source.readString();
		author = source.readString();
		size = source.readString();
		material = source.readString();
		decade = source.readString();
		introduction = source.readString();
		audio = source.readString();
		video = source.readString();
		// Each picture is rebuilt through PictureBean.CREATOR, matching writeTypedList in
		// writeToParcel.
		pictures = source.createTypedArrayList(PictureBean.CREATOR);
	}

	/**
	 * Missing strings become "" and missing ints 0. The pictures are replaced by the "pictures"
	 * array, or emptied when it is absent.
	 */
	public ArtBean resolve(JSONObject response) {
		// resolve never touches the id, so a bean keeps the id it had, which is 0 for a new one.
		setArt_id(response.optString("art_id"));
		setMuseum_id(response.optString("museum_id"));
		setLanguage(response.optInt("language"));
		setNumber(response.optString("number"));
		setName(response.optString("name"));
		setAuthor(response.optString("author"));
		setSize(response.optString("size"));
		setMaterial(response.optString("material"));
		setDecade(response.optString("decade"));
		setIntroduction(response.optString("introduction"));
		setAudio(response.optString("audio"));
		setVideo(response.optString("video"));

		ArrayList<PictureBean> list = new ArrayList<PictureBean>();
		// Each element of the array is parsed with PictureBean.resolve, in array order.
		for (JSONObject jb : JSONUtils.toArray(response.optJSONArray("pictures"))) {
			list.add(new PictureBean().resolve(jb));
		}
		// This replaces the list rather than adding to it, so resolving the same bean twice does
		// not duplicate pictures.
		setPictures(list);

		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id is written first. A new field must go into both this method and ArtBean(Parcel)
		// at the same place, or every later value is read shifted.
		super.writeToParcel(dest, flags);
		dest.writeString(art_id);
		dest.writeString(museum_id);
		dest.writeInt(language);
		dest.writeString(number);
		dest.writeString(name);
		dest.writeString(author);
		dest.writeString(size);
		dest.writeString(material);
		dest.writeString(decade);
		dest.writeString(introduction);
		dest.writeString(audio);
		dest.writeString(video);
		// The pictures go last, as a typed list, and are read back with createTypedArrayList.
		dest.writeTypedList(pictures);
	}

	public String getArt_id() {
		return art_id;
	}

	public void setArt_id(String art_id) {
		this.art_id = art_id;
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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getDecade() {
		return decade;
	}

	public void setDecade(String decade) {
		this.decade = decade;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	/**
	 * Never null. A bean read from the database has an empty list until the caller sets the
	 * pictures it looked up by tar_id.
	 */
	public ArrayList<PictureBean> getPictures() {
		return pictures;
	}

	/**
	 * Keeps the caller's list by reference; later changes to that list show through getPictures.
	 */
	public void setPictures(ArrayList<PictureBean> pictures) {
		this.pictures = pictures;
	}
}
