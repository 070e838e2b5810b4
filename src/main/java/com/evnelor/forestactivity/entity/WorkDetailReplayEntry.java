/*
 * Reply record shared by tasks, logs and knowledge items. Each source fills only its own name and
 * time pair, so a reader picks name and date, or employee_name and reply_time, by context, and the
 * other pair is left unset.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: WorkDetailReplayEntry
 * @Description: 回复实体
 */
public class WorkDetailReplayEntry {
	private String name;// 回复人(任务)
	private String employee_name;// 回复人(日志、知识)
	private String reply_content;// 回复内容
	private String date;// 回复时间(任务)
	private String reply_time;// 回复时间(日志、知识)

	public String getName() {
		return name;
	}

	public String getEmployee_name() {
		return employee_name;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getDate() {
		return date;
	}

	public String getReply_time() {
		return reply_time;
	}
}
