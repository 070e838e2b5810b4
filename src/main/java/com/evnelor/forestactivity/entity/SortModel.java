/*
 * Settable contact entry for the lettered list. SortAdapter groups rows by sortLetters and reads
 * the department from the linked MailListEntry, so that link must be set before the row is shown.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: SortModel
 * @Description: 按字母排序的通讯录条目：姓名、拼音首字母和对应的人员
 */
public class SortModel {
	private String name;// 姓名
	private String sortLetters;// 拼音首字母(A-Z)，其他为#
	private MailListEntry mMailList;// 对应的人员

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public MailListEntry getmMailList() {
		return mMailList;
	}

	public void setmMailList(MailListEntry mMailList) {
		this.mMailList = mMailList;
	}
}
