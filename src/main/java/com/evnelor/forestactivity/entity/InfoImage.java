/*
 * ORMLite entity for one picture file saved offline. It records the file name, the server content
 * id and a foreign link to its InfoContent; that link is what puts it into that entity's image
 * collection.
 */
package com.evnelor.forestactivity.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 离线保存的图片：content_id为服务器信息id("0"表示信息尚未上传)
 */
public class InfoImage implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String content_id;
	@DatabaseField
	private String filename;
	/**
	 * With foreign = true only the owner's id is stored in this row. Set the owner before creating
	 * the row so the picture appears under its InfoContent.
	 */
	@DatabaseField(foreign = true)
	private InfoContent infocontent;

	public String getContent_id() {
		return content_id;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setInfocontent(InfoContent infocontent) {
		this.infocontent = infocontent;
	}
}
