/*
 * Contact person record. Every value, ids included, is a read-only string except checked. Checked
 * is the only state that can change, used to mark selection in the UI. SortAdapter reads the
 * department name through the SortModel that links here.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: MailListEntry
 * @Description: 通讯录人员实体
 */
public class MailListEntry {
	private String id;// 人员ID
	private String name;// 姓名
	private String phone;// 电话
	private String role;// 角色
	private String enterprise_id;// 企业ID
	private String department_id;// 部门ID
	private String department_name;// 部门名称
	private String department_name_list;// 所属部门列表
	/**
	 * Starts false, so a new entry is not selected.
	 */
	private boolean checked;// 是否选中（界面用）

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getRole() {
		return role;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public String getDepartment_name_list() {
		return department_name_list;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
