/*
 * Read-only profile record with seven string fields and getters only. Because a missing picture is
 * "" rather than null, it is detected with an emptiness check.
 */
package com.evnelor.forestactivity.entity;

/**
 * 个人资料：企业名称、企业编号、手机号、姓名、部门、职位、头像(photo_thumb，无头像时为"")
 */
public class UserEntry {
	private String enterprise_name;
	private String enterprise_id;
	private String phone;
	private String name;
	private String department_name;
	private String role_name;
	private String photo_thumb;

	public String getEnterprise_name() {
		return enterprise_name;
	}
	public String getEnterprise_id() {
		return enterprise_id;
	}
	public String getPhone() {
		return phone;
	}
	public String getName() {
		return name;
	}
	public String getDepartment_name() {
		return department_name;
	}
	public String getRole_name() {
		return role_name;
	}
	public String getPhoto_thumb() {
		return photo_thumb;
	}
}
