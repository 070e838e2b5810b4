// 代替百度地图 SDK 的 MKOLSearchRecord：离线地图目录中的一个省或城市
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** 数据大小（字节） */
	public int size;
	/** 下级城市，没有时为 null */
	public ArrayList<MKOLSearchRecord> childCities;

	MKOLSearchRecord(int cityID, String cityName, int size, ArrayList<MKOLSearchRecord> childCities) {
		this.cityID = cityID;
		this.cityName = cityName;
		this.size = size;
		this.childCities = childCities;
	}
}
