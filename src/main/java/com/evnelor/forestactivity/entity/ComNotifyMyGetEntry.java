/*
 * Holds one company notice as a plain mutable record of sixteen String fields, each with a getter
 * and setter and no other logic. Nothing is checked or converted, and every field stays null until
 * set. Flags, dates and ID lists are kept as raw text, so their format is decided entirely by
 * whoever fills and reads the object. The getters keep the fields' underscores, so bean-style
 * property lookup sees names such as is_read and send_id rather than camel-case forms.
 */
package com.evnelor.forestactivity.entity;

/**
 * @ClassName: ComNotifyMyGetEntry
 * @Description: 公司通知实体
 */
public class ComNotifyMyGetEntry {
	private String id;// 通知ID
	private String receive_name;// 接收人姓名
	/**
	 * Several receivers fit in this one String, but nothing here splits or validates it, so its
	 * delimiter is whatever the producer used.
	 */
	private String receive_ids;// 接收人ID
	private String send_name;// 发送人姓名
	private String content;//通知内容
	private String title;//通知标题
	/**
	 * These custom-receiver fields are kept apart from receive_name and receive_ids, and no code
	 * here keeps the two pairs consistent.
	 */
	private String nreceive_name;//自定义通知接收人名称
	private String nreceive_ids;//自定义通知接收人ID
	/**
	 * The flag is a String, not a boolean, so a caller must compare the text itself, and a null
	 * result means it was never set.
	 */
	private String is_all_received;//是否全员接收
	private String send_id;// 发送人ID
	/**
	 * The read flag is text as well, so a caller testing it must handle null.
	 */
	private String is_read;// 是否已读
	/**
	 * The time and the date are stored separately with no check that they describe the same
	 * moment.
	 */
	private String create_time;// 发送时间
	private String create_date;// 发送日期

	private String enterprise_id;
	private String department_name;
	/**
	 * Like receive_ids, this may hold several IDs in one String that is never parsed here.
	 */
	private String department_ids;

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	
	public String getIs_all_received() {
		return is_all_received;
	}

	public void setIs_all_received(String is_all_received) {
		this.is_all_received = is_all_received;
	}

	public String getSend_id() {
		return send_id;
	}

	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public void setReceive_name(String receive_name) {
		this.receive_name = receive_name;
	}

	public String getReceive_ids() {
		return receive_ids;
	}

	public void setReceive_ids(String receive_ids) {
		this.receive_ids = receive_ids;
	}

	public String getSend_name() {
		return send_name;
	}

	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
	
	public String getNreceive_ids() {
		return nreceive_ids;
	}

	public void setNreceive_ids(String nreceive_ids) {
		this.nreceive_ids = nreceive_ids;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getNreceive_name() {
		return nreceive_name;
	}

	public void setNreceive_name(String nreceive_name) {
		this.nreceive_name = nreceive_name;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}
	
	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getDepartment_ids() {
		return department_ids;
	}

	public void setDepartment_ids(String department_ids) {
		this.department_ids = department_ids;
	}
	

}
