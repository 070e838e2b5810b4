/*
 * Holds the five report type fields with no accessors, so they can only be filled and read by
 * field access.
 */
package com.evnelor.forestactivity.entity;

/**
 * 上报类型(ReportType/detail)：detail为表单字段列表(json)，needimg是否需要图片，needaddress地址方式
 */
public class InfoNewTypeEntry {
	private String id;
	private String name;
	private String detail;
	private String needimg;
	private String needaddress;
}
