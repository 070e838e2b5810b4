/*
 * Every field is a string with only a getter, including the reply count, so any numeric use needs
 * parsing first.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: LogEntry
 * @Description: 工作日志(日志、周报、月报)实体
 */
public class LogEntry {
	private String id;// 日志ID
	private String employee_name;// 填写人
	private String time;// 填写时间
	private String reply_num;// 回复数
	private String content;// 内容

	public String getId() {
		return id;
	}

	public String getEmployee_name() {
		return employee_name;
	}

	public String getTime() {
		return time;
	}

	public String getReply_num() {
		return reply_num;
	}

	public String getContent() {
		return content;
	}
}
