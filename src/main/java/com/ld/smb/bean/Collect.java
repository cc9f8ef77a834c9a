/*
 * A bookmark row of tbl_collect. It is built from an artwork's id, author, text and image, and has
 * no parcel or JSON code. Its string id serves as the table key.
 */
package com.ld.smb.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A bookmarked artwork. The primary key is the art id, so an artwork is collected at most once.
 */
@Table(name = "tbl_collect")
public class Collect {

	/**
	 * art_id of the collected artwork.
	 */
	@Id(column = "id")
	private String id;
	@Column(column = "author")
	private String author;
	/**
	 * Search page of the author's works.
	 */
	@Column(column = "url")
	private String url;
	/**
	 * Plain text of the artwork's introduction.
	 */
	@Column(column = "explanation")
	private String explanation;
	/**
	 * Absolute image URL, null when the artwork had no picture.
	 */
	@Column(column = "image")
	private String image;

	/**
	 * The database library creates rows through this no-arg constructor when reading tbl_collect.
	 */
	public Collect() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
