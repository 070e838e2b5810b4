/*
 * ORMLite entity for one report saved offline. Its text fields and its location are stored as
 * strings. Its pictures are reached through the foreign collection of InfoImage rows that point
 * back at it.
 */
package com.evnelor.forestactivity.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

/**
 * 离线保存的信息：cid为本地主键，id为信息类型id
 */
public class InfoContent implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The database assigns cid on insert, so a new object holds 0 until it is created. There is no
	 * getter for it here.
	 */
	@DatabaseField(generatedId = true)
	private int cid;
	/**
	 * Stored as a string, while InfoType keeps its id as an int.
	 */
	@DatabaseField
	private String id;
	@DatabaseField
	private String lng;
	@DatabaseField
	private String lat;
	@DatabaseField
	private String content;
	@DatabaseField
	private String address;
	/**
	 * Status has a setter but no getter in this class.
	 */
	@DatabaseField
	private String status;
	@DatabaseField
	private String isflag;
	/**
	 * ORMLite fills this collection when the object is read through a DAO. On an object built in
	 * code it stays null until then.
	 */
	@ForeignCollectionField
	private ForeignCollection<InfoImage> infoimage;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIsflag() {
		return isflag;
	}
	public void setIsflag(String isflag) {
		this.isflag = isflag;
	}
	public ForeignCollection<InfoImage> getInfoimage() {
		return infoimage;
	}
}
