// 代替百度定位 SDK 的 BDLocationListener：LocationClient 在主线程送来定位结果
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
