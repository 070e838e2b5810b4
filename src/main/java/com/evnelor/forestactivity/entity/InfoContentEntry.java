/*
 * One key and value pair of report content, both strings, with plain accessors.
 */
package com.evnelor.forestactivity.entity;

/**
 * 上报内容的一项：字段名与填写的值
 */
public class InfoContentEntry {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
