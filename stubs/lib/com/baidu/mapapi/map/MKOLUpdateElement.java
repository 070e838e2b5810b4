// 代替百度地图 SDK 的 MKOLUpdateElement：已下载或下载中的离线地图
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	/** 数据大小（字节） */
	public int size;
	/** 下载进度 0-100 */
	public int ratio;

	MKOLUpdateElement(int cityID, String cityName, int size) {
		this.cityID = cityID;
		this.cityName = cityName;
		this.size = size;
	}
}
