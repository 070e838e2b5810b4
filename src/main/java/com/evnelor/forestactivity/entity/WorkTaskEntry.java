/*
 * Carries one work task as strings. The fields marked for the list, desc and dead_days, sit beside
 * the detail fields: content, creator, receiver, creation date and deadline. Only getters are
 * exposed.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: WorkTaskEntry
 * @Description: 工作任务实体(列表与详情)
 */
public class WorkTaskEntry {
	private String id;// 任务id
	private String title;// 标题
	private String desc;// 列表:对方姓名
	/**
	 * This is a string, so any arithmetic on the remaining days needs parsing first.
	 */
	private String dead_days;// 列表:剩余天数
	private String status;// 状态
	private String content;// 内容
	private String employee_id;// 创建人id
	private String employee_name;// 创建人
	private String receive_id;// 接收人id
	private String receive_name;// 接收人
	private String create_date;// 创建时间
	private String dead_line;// 截止时间

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getDead_days() {
		return dead_days;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getEmployee_id() {
		return employee_id;
	}

	public String getEmployee_name() {
		return employee_name;
	}

	public String getReceive_id() {
		return receive_id;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public String getCreate_date() {
		return create_date;
	}

	public String getDead_line() {
		return dead_line;
	}
}
