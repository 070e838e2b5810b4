/*
 * Holds one leave request as plain strings: who asked, who approves, the time span, the reason, a
 * status code with its display text and when it was filed. Only getters are exposed, so through
 * its public methods an instance is read-only.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: WorkLeaveEntry
 * @Description: 请假详情及分组列表条目
 */
public class WorkLeaveEntry {
	private String id;// 请假ID
	private String employee_id;// 请假人ID
	private String employee_name;// 请假人
	private String receive_id;// 审批人ID
	private String receive_name;// 审批人
	private String start_time;// 开始时间
	private String end_time;// 结束时间
	private String reason;// 请假事由
	/**
	 * Kept as text, so any check against a status code compares strings, not numbers.
	 */
	private String status;// 状态：1未批 2批准 3拒绝
	private String status_desc;// 状态说明
	private String create_time;// 申请时间

	public String getId() {
		return id;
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

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getReason() {
		return reason;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public String getCreate_time() {
		return create_time;
	}
}
