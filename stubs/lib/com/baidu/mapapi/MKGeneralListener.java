// 代替百度地图 SDK 的 MKGeneralListener：BMapManager.init 的 key 检查结果
package com.baidu.mapapi;

public interface MKGeneralListener {
	/** 0 表示 key 通过，非 0 表示未通过 */
	void onGetPermissionState(int iError);
}
