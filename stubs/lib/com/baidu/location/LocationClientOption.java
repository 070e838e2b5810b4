// 代替百度定位 SDK 的 LocationClientOption：定位方式和间隔
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/** GPS 和网络都用 */
		Hight_Accuracy,
		/** 只用设备（GPS） */
		Device_Sensors
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	/** 定位间隔（毫秒） */
	int scanSpan;
	boolean openGps;
	String coorType;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}
