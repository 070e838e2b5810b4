/*
 * All six values, the id and creation time included, are Strings reachable only through getters,
 * so nothing here parses or validates them.
 */
package com.evnelor.forestactivity.entity;

/**
 * 林业知识文章：sort_id/sortname为所属分类
 */
public class ZhiShiEntry {
	private String id;
	private String title;
	private String content;
	private String sort_id;
	private String sortname;
	private String create_time;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getSort_id() {
		return sort_id;
	}
	public String getSortname() {
		return sortname;
	}
	public String getCreate_time() {
		return create_time;
	}
}
