package com.evnelor.forestactivity.googlegps;

import com.j256.ormlite.field.DatabaseField;

/**
 * 离线保存的经纬度
 */
public class ZuoBiaoEntry {
	/**
	 * generatedId lets dao.create assign the id, so callers only set the four string fields.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String lat;
	@DatabaseField
	private String lng;
	@DatabaseField
	private String dwtime;
	@DatabaseField
	private String type;

	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getDwtime() {
		return dwtime;
	}
	public void setDwtime(String dwtime) {
		this.dwtime = dwtime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
