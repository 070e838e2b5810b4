/*
 * Maps one row of an ORMLite link table that joins an InfoContent to an InfoImage, so one piece of
 * content can reference many images. Each row has a generated id and two foreign columns, info_id
 * and image_id, which hold only the referenced objects' ids. When rows are read back, those
 * foreign objects carry little more than their id unless ORMLite is asked to refresh them.
 */
package com.evnelor.forestactivity.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class InfoImageContent implements Serializable {
	private static final long serialVersionUID = 1L;
	//信息id字段
	public static final String INFOCONTENT_ID_FIELD_NAME = "info_id";
	//图片id字段
	public static final String INFOIMG_ID_FIELD_NAME = "image_id";
	/**
	 * ORMLite has the database assign this key when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = INFOCONTENT_ID_FIELD_NAME, foreign = true)
	private InfoContent infocontent;//信息实体
	@DatabaseField(columnName = INFOIMG_ID_FIELD_NAME, foreign = true)
	private InfoImage infoimage;//图片实体
	/**
	 * ORMLite needs this no-arg constructor to build instances when it reads rows.
	 */
	public InfoImageContent(){}
	public InfoImageContent(int id, InfoContent infocontent,
			InfoImage infoimage) {
		super();
		this.id = id;
		this.infocontent = infocontent;
		this.infoimage = infoimage;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public InfoContent getInfocontent() {
		return infocontent;
	}
	public void setInfocontent(InfoContent infocontent) {
		this.infocontent = infocontent;
	}
	public InfoImage getInfoimage() {
		return infoimage;
	}
	public void setInfoimage(InfoImage infoimage) {
		this.infoimage = infoimage;
	}
	/**
	 * These static getters return the same column names as the constants, for code that builds
	 * queries on the join columns.
	 */
	public static String getInfocontentIdFieldName() {
		return INFOCONTENT_ID_FIELD_NAME;
	}
	public static String getInfoimgIdFieldName() {
		return INFOIMG_ID_FIELD_NAME;
	}

}
