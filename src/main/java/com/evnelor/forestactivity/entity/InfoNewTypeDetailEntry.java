/*
 * Read-only description of one form field of a report type, with getters only.
 */
package com.evnelor.forestactivity.entity;

import java.util.List;

/**
 * 上报类型的一个表单字段：type为字段类型(input、phone、textarea、date、datetime、radio、checkbox、address、quantity)，
 * isRequire为"true"/"false"，items为单选、多选的选项，unitName为数量的单位
 */
public class InfoNewTypeDetailEntry {
	private String type;
	private String label;
	private String isRequire;
	private String defaultVal;
	private List<String> items;
	private String unitName;

	public String getType() {
		return type;
	}
	public String getLabel() {
		return label;
	}
	public String getIsRequire() {
		return isRequire;
	}
	public String getDefaultVal() {
		return defaultVal;
	}
	/**
	 * getItem returns the items field. Nothing here sets it, so it is null unless filled from
	 * outside.
	 */
	public List<String> getItem() {
		return items;
	}
	public String getUnitName() {
		return unitName;
	}
}
