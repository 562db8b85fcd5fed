/*
 * Holds one content record decoded by Gson, every value as a String, and is the element type of
 * InfoObject's data list. Fields map one-to-one to JSON keys through @SerializedName, and the
 * setters let callers overwrite any of them after decoding.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Info {

	/**
	 * Ids are strings, so compare them with equals rather than ==. Here "7" and "07" are different
	 * values.
	 */
	@SerializedName("content_id")
	@Expose
	private String content_id;
	@SerializedName("section_id")
	@Expose
	private String section_id;
	@SerializedName("cat_id")
	@Expose
	private String cat_id;
	@SerializedName("user_id")
	@Expose
	private String user_id;
	@SerializedName("content_name")
	@Expose
	private String content_name;
	@SerializedName("content_alias")
	@Expose
	private String content_alias;
	@SerializedName("content_desc")
	@Expose
	private String content_desc;
	@SerializedName("content_tags")
	@Expose
	private String content_tags;
	/**
	 * content_hits is text even though it looks like a count. Integer.parseInt is needed before
	 * adding to it, and it throws on null or non-digit text.
	 */
	@SerializedName("content_hits")
	@Expose
	private String content_hits;
	@SerializedName("content_status")
	@Expose
	private String content_status;
	/**
	 * Create and publish dates are kept exactly as sent. Sorting records by these strings matches
	 * time order only if the server uses a fixed-width format such as yyyy-MM-dd HH:mm:ss.
	 */
	@SerializedName("content_create_date")
	@Expose
	private String content_create_date;
	@SerializedName("content_publish_date")
	@Expose
	private String content_publish_date;
	/**
	 * content_image is stored as given; nothing here resolves or fetches it.
	 */
	@SerializedName("content_image")
	@Expose
	private String content_image;

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContent_name() {
		return content_name;
	}

	public void setContent_name(String content_name) {
		this.content_name = content_name;
	}

	public String getContent_alias() {
		return content_alias;
	}

	public void setContent_alias(String content_alias) {
		this.content_alias = content_alias;
	}

	public String getContent_desc() {
		return content_desc;
	}

	public void setContent_desc(String content_desc) {
		this.content_desc = content_desc;
	}

	public String getContent_tags() {
		return content_tags;
	}

	public void setContent_tags(String content_tags) {
		this.content_tags = content_tags;
	}

	public String getContent_hits() {
		return content_hits;
	}

	public void setContent_hits(String content_hits) {
		this.content_hits = content_hits;
	}

	public String getContent_status() {
		return content_status;
	}

	public void setContent_status(String content_status) {
		this.content_status = content_status;
	}

	public String getContent_create_date() {
		return content_create_date;
	}

	public void setContent_create_date(String content_create_date) {
		this.content_create_date = content_create_date;
	}

	public String getContent_publish_date() {
		return content_publish_date;
	}

	public void setContent_publish_date(String content_publish_date) {
		this.content_publish_date = content_publish_date;
	}

	public String getContent_image() {
		return content_image;
	}

	public void setContent_image(String content_image) {
		this.content_image = content_image;
	}
}
