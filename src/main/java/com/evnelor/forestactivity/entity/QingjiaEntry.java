/*
 * Read-only leave request row. All nine values are strings with getters only, including the
 * create, start and end times, so comparing dates needs parsing first.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: QingjiaEntry
 * @Description: 我的请假列表条目
 */
public class QingjiaEntry {
	private String id;// 请假ID
	private String employee_name;// 请假人
	private String content;// 请假事由
	private String status;// 状态：未批、批准、拒绝
	private String create_time;// 申请时间
	private String start_time;// 开始时间
	private String end_time;// 结束时间
	private String shenpi_content;// 审批意见
	private String shenpi_name;// 审批人

	public String getId() {
		return id;
	}

	public String getEmployee_name() {
		return employee_name;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getShenpi_content() {
		return shenpi_content;
	}

	public String getShenpi_name() {
		return shenpi_name;
	}
}
