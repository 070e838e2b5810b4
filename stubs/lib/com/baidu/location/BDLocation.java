// 代替百度定位 SDK 的 BDLocation：一次定位结果（由 Android 的定位结果换来）
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	/** GPS 定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 定位失败：没有可用的定位条件 */
	public static final int TypeCriteriaException = 62;
	/** 网络异常 */
	public static final int TypeNetWorkException = 63;
	/** 离线定位结果 */
	public static final int TypeOffLineLocation = 66;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String time;

	/** radius 为精度（米），0 表示没有精度；time 为定位时刻（毫秒） */
	public BDLocation(int locType, double latitude, double longitude, float radius, long time) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasRadius() {
		return radius > 0;
	}

	public float getRadius() {
		return radius;
	}

	/** 定位时间 "yyyy-MM-dd HH:mm:ss" */
	public String getTime() {
		return time;
	}
}
