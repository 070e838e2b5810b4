/*
 * One row of the report list. The four fields are strings and have getters only, so they are
 * filled from outside by field access.
 */
package com.evnelor.forestactivity.entity;

/**
 * 上报列表中的一条：上报人、上报时间、回复数(内容另行解析为InfoContentEntry)
 */
public class InfoEntry {
	private String id;
	private String reporter_name;
	private String create_date;
	private String reply_num;

	public String getId() {
		return id;
	}
	public String getReporter_name() {
		return reporter_name;
	}
	public String getCreate_date() {
		return create_date;
	}
	public String getReply_num() {
		return reply_num;
	}
}
