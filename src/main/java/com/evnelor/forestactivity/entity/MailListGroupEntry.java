/*
 * Department group record with id, name and a whole-group check flag, all settable. groupCheck
 * starts false.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: MailListGroupEntry
 * @Description: 通讯录部门(组)实体
 */
public class MailListGroupEntry {
	private String groupId;// 部门ID
	private String groupName;// 部门名称
	private boolean groupCheck;// 是否整组选中（界面用）

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isGroupCheck() {
		return groupCheck;
	}

	public void setGroupCheck(boolean groupCheck) {
		this.groupCheck = groupCheck;
	}
}
