/*
 * ORMLite entity that stores one report type. Unlike InfoContent, its primary key is the type id
 * supplied by the caller, not one generated by the database.
 */
package com.evnelor.forestactivity.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 信息类型：detail为表单字段列表(json)，needimg是否需要图片，needaddress地址方式
 */
public class InfoType implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because id = true makes the key supplied, two types with the same id cannot both be stored
	 * as separate rows.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	/**
	 * Detail keeps the raw JSON text of the field list and is not parsed here.
	 */
	@DatabaseField
	private String detail;
	@DatabaseField
	private String needimg;
	@DatabaseField
	private String needaddress;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getNeedimg() {
		return needimg;
	}
	public void setNeedimg(String needimg) {
		this.needimg = needimg;
	}
	public String getNeedaddress() {
		return needaddress;
	}
	public void setNeedaddress(String needaddress) {
		this.needaddress = needaddress;
	}
}
